/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the user's documents with their images.
 * Its seed data is under "documents" in data.json.
 */
package standin;

final class DocumentEndpoints {

	private DocumentEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
