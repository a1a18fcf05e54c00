/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the vehicle catalogue, the user's vehicles, recommended maintenance and service records.
 * Its seed data is under "vehicles" in data.json.
 */
package standin;

final class VehicleEndpoints {

	private VehicleEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
