/*
 * Stores and reads the app's local SQLite data: the user profile with its store, address and
 * vehicles, accident reports, ask-mechanic requests, user documents with images, emergency
 * contacts, side-menu categories with options, and privacy policy text. One shared instance owns
 * one helper and one writable database handle. Each read and write method reopens that handle when
 * it is null or closed, so callers need not call open() first. Writers insert a parent row first
 * and copy its returned row id into child rows (report_id, ask_id, document_id, category_id, the
 * user id columns). Readers rebuild each object by querying those child tables once per parent
 * row.
 */
package com.belnelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.bo.Recording;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.User;
import com.belnelor.bo.UserAddress;
import com.belnelor.bo.UserDocument;
import com.belnelor.bo.UserStore;
import com.belnelor.bo.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DatabaseProcessor {

	/**
	 * Lazily created shared instance. Once it is set, later getIntance calls return it and ignore
	 * their Context argument.
	 */
	private static DatabaseProcessor instance;
	
	/**
	 * Built from the Context of the first getIntance call; open() gets the writable database from
	 * it.
	 */
	DatabaseOpenHelper mHelper;
	/**
	 * Null until the first open(). close() does not reset it, so isDBOpen also asks whether the
	 * handle is still open.
	 */
	SQLiteDatabase database;
	
	
	/**
	 * Returns the same instance on every call after the first, so all callers share one database
	 * handle and see each other's open and close calls.
	 */
	public static DatabaseProcessor getIntance(Context context)
	{
		if(instance == null)
		{
			instance = new DatabaseProcessor(context);
		}
		
		return instance;
	}
	
	/**
	 * Private so that instances come only from getIntance. Constructing the helper does not open
	 * the database; that waits for open().
	 */
	private DatabaseProcessor(Context context)
	{
		mHelper = new DatabaseOpenHelper(context);
	}
	
	/**
	 * Assigns the handle the data methods use. A SQLiteException from getWritableDatabase reaches
	 * the caller and leaves the old handle in the field.
	 */
	public void open() throws SQLiteException
	{
		database = mHelper.getWritableDatabase();
	}
	
	/**
	 * Does nothing before the first open(). After closing, the field still holds the closed
	 * handle, and the next data method reopens it through isDBOpen.
	 */
	public void close()
	{
		if(database == null)
		{
			return;
		}
		
		database.close();
	}
	
	/**
	 * Returns false both before the first open() and after any close. This is the test every data
	 * method uses to decide whether to call open().
	 */
	public boolean isDBOpen()
	{
		if(database == null)
		{
			return false;
		}
		else
		{
			return database.isOpen();
		}
	}
	
	
	/**
	 * Each call replaces any earlier row, so getPrivacyPolicyContent returns the latest content.
	 */
	public long savePrivacyPolicy( String content) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		// Deleting with a null where clause removes every row. That keeps at most one row in the
		// table, the one inserted next.
		ContentValues values = new ContentValues();
		values.put("content", content);
		
		database.delete("privacy_policy", null, null);
		return database.insert("privacy_policy", null, values);
		
	}
	
	/**
	 * Inserts the user row and then, only if that insert succeeds, one store row, one address row
	 * and one row per vehicle, each carrying the new user row id. Returns the user row id, or -1
	 * when the user insert fails. The results of the child inserts are not checked.
	 */
	public long addUserInfo(User info) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("_first_name", info.firstName);
		values.put("_last_name", info.lastName);
		values.put("_full_name", info.fullName);
		values.put("_email", info.email);
		values.put("_birthday", info.birthday);
		values.put("_phone_number",info.phone);
		
		long returnId = database.insert("user_info", null, values);
		
		// All three child blocks test the same returnId, so after a failed user insert no orphan
		// store, address or vehicle rows are written.
		if(returnId != -1)
		{
			// The one ContentValues is cleared before each child insert so that columns from the
			// previous table are not sent along.
			values.clear();
			values.put("user_info_store_user_id", returnId);
			values.put("user_info_store_name", info.userStore.storeName);
			values.put("user_info_store_number", info.userStore.storeNumber);
			values.put("user_info_store_latitude", info.userStore.latitude);
			values.put("user_info_store_longitude", info.userStore.longitude);
			values.put("user_info_store_template_id", info.userStore.template_id);
			values.put("user_info_store_type", info.userStore.store_type);
			
			
			database.insert("user_info_store", null, values);
		}
		
		
		if(returnId != -1)
		{
			// The address row takes every field from info.userStore, including the latitude and
			// longitude also stored in the store row, so info.userStore must be set even though
			// only the address table gets these fields.
			values.clear();
			values.put("user_info_address_user_id", returnId);
			values.put("user_info_address1", info.userStore.address1);
			values.put("user_info_address2", info.userStore.address2);
			values.put("user_info_address_city", info.userStore.city);
			values.put("user_info_address_longitude", info.userStore.longitude);
			values.put("user_info_address_latitude", info.userStore.latitude);
			values.put("user_info_address_statename", info.userStore.stateName);
			values.put("user_info_address_statabr", info.userStore.stateAbbreviation);
			values.put("user_info_address_zipcode", info.userStore.zipCode);
			
			database.insert("user_info_address", null, values);
		}
		
		if(returnId != -1)
		{
			
			// An empty vehicle list writes no vehicle rows, but info.vehicles must not be null
			// because size() is called on it.
			for (int i = 0; i < info.vehicles.size(); i++)
			{
				values.clear();
				values.put("user_info_vihcles_user_id", returnId);
				values.put("user_info_vihcles_imagurl", info.vehicles.get(i).imageUrl);
				values.put("user_info_vihcles_makemodel", info.vehicles.get(i).makeModel);
				values.put("user_info_vihcles_milage", info.vehicles.get(i).milage);
				values.put("user_info_vihcles_nickname", info.vehicles.get(i).nickName);
				values.put("user_info_vihcles_thumurl", info.vehicles.get(i).thumbnailUrl);
				values.put("user_info_vihcles_vin", info.vehicles.get(i).vin);
				
				
				database.insert("user_info_vihcles", null, values);
			}
		}
		
		return returnId;
	}
	
	/**
	 * Inserts one row into accident_report_new. On success it writes the new row id back into
	 * request.id so the caller can refer to that row later; on failure request.id is left
	 * unchanged and -1 is returned.
	 */
	public long addAccidentReportNew(AccidentReportRequest request) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("location_new", request.accidentLocation);
		values.put("submited_date", request.submited_date);
		values.put("status", request.status);
		values.put("insurance_claim_number_new", request.insuranceNo);

		long returnId = database.insert("accident_report_new", null, values);
		
		if(returnId != -1)
		{
			request.id = returnId;
		}
		
		return returnId;
	}
	
	/**
	 * Inserts the report row, then one child row per recording and per image, plus one
	 * insurance-image row, all keyed by the new report id. The returned id is -1 when the report
	 * insert fails, and then no child rows are written.
	 */
	public long addAccidentReport(String comments, String location, String insuranceClaimNumber,
			ArrayList<Recording> recordings, ArrayList<DocumentImage> images, DocumentImage mInsuranceImage, boolean deleteAfterPosting, String comName, String comPhone, String comEmail) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("comments", comments);
		values.put("location", location);
		
		// The company name, phone and email are stored only when deleteAfterPosting is false.
		// Otherwise those columns get whatever the table's default is.
		if(!deleteAfterPosting)
		{
			values.put("company_name", comName);
			values.put("company_phone_number", comPhone);
			values.put("company_email", comEmail);
		}
		
		// The boolean is stored as an integer: true becomes 1 and false becomes 0.
		values.put("ac", (deleteAfterPosting?1:0));
		values.put("insurance_claim_number", insuranceClaimNumber);
		values.put("timestamp", System.currentTimeMillis());
		
		long returnId = database.insert("accident_report", null, values);
		
		if(returnId != -1)
		{
			// Each recording goes to the audio or the video table by its type. A recording of any
			// other type is skipped, and the recordings list must not be null.
			for (int i = 0; i < recordings.size(); i++)
			{
				values.clear();
				Recording record = recordings.get(i);
				if(record.type == Recording.RecordingType.AUDIO)
				{
					values.put("report_id", returnId);
					values.put("file_path", record.filePath);
					
					database.insert("accident_report_audio", null, values);
				}
				else if(record.type == Recording.RecordingType.VIDEO)
				{
					values.put("report_id", returnId);
					values.put("file_path", record.filePath);
					
					database.insert("accident_report_video", null, values);	
				}
			}
			
			for (int j = 0; j < images.size(); j++)
			{
				values.clear();
				values.put("report_id", returnId);
				values.put("file_path", images.get(j).getFilePath());
				
				database.insert("accident_report_image", null, values);
			}
			
			// Exactly one insurance-image row is written for each successful report, so
			// mInsuranceImage must be non-null whenever the report insert succeeds.
			values.clear();
			values.put("report_id", returnId);
			values.put("file_path", mInsuranceImage.getFilePath());
			
			database.insert("accident_insurance_image", null, values);
		}
		
		
		return returnId;
	}

	/**
	 * Inserts the document fields and, on success, writes the new row id back into the document as
	 * a string. It then adds one document_image row per image, keyed by that id. Returns -1 and
	 * leaves the document untouched when the insert fails.
	 */
	public long addUserDocument(UserDocument document) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("contact_description", document.getDescription());
		values.put("contact_name", document.getContactName());
		values.put("contact_company", document.getCompany());
		values.put("mobile_phone_number", document.getMobilePhoneNumber());
		values.put("work_phone_number", document.getWorkPhoneNumber());
		values.put("contact_reference_no", document.getReferenceNumber());
		values.put("contact_notes", document.getNotes());
		
		long returnId = database.insert("user_document", null, values);
		
		if(returnId != -1)
		{
			document.setId(returnId + "");
			
			for (int i = 0; i < document.getImages().size(); i++)
			{
				values.clear();
				values.put("document_id", returnId);
				values.put("file_path", document.getImages().get(i).getFilePath());
				
				database.insert("document_image", null, values);
			}
		}
		
		return returnId;
	}
	
	/**
	 * The SMS numbers and email addresses are stored as single strings built by the contact.
	 * getEmergencyAlertContacts passes those same strings back to the contact constructor. On
	 * success the new row id is set on the contact.
	 */
	public long addEmergencyAlertContact(EmergencyAlertContact contact) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		values.put("phone_no", contact.getPhoneNumber());
		values.put("sms_numbers", contact.getSMSNumbersString());
		values.put("email_addresses", contact.getEmailsString());
		values.put("address", contact.getAddress());
		
		long returnId = database.insert("emergency_contact", null, values);
		
		if(returnId != -1)
		{
			contact.setId(returnId);
		}
		return returnId;
	}
	
	
	/**
	 * Inserts each category with its own id and sort order, then its options. Each option's
	 * category_id is the row id that the category insert returned. getSideMenuCategories finds
	 * options by the category's _id column, so it finds them only when that column matches this
	 * row id. The method always returns 1, whatever the insert results.
	 */
	public int saveMenu(ArrayList<SideMenuCategory> categories) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		SideMenuCategory category;
		
		for (int i = 0; i < categories.size(); i++)
		{
			category = categories.get(i);
			
			ContentValues values = new ContentValues();
			
			values.put("_id", category.id);
			values.put("title", category.title);
			values.put("sort_order", category.sort_order);
			
			long categoryResult = database.insert("sidemenu_category", null, values);
			
			// When a category insert fails and returns -1, that category's options are not written
			// at all.
			if(categoryResult != -1)
			{
				ArrayList<SideMenuOption> ops = category.getOptionsList();
				
				for (int j = 0; j < ops.size(); j++)
				{
					SideMenuOption op = ops.get(j);
					
					// A fresh ContentValues is made per option, so no column from the category row
					// is carried into the option rows.
					values = new ContentValues();
					
					values.put("_id", op.id);
					values.put("category_id", categoryResult);
					values.put("title", op.title);
					values.put("_email", op.email);
					values.put("iconurl", op.icon_url);
					// Both flags are stored as 1 or 0. getSideMenuCategories reads them back as
					// integers.
					values.put("home_screen", (op.isForHomeScreen?1:0));
					values.put("checked", (op.isChecked?1:0));
					
					long opresult = database.insert("sidemenu_option", null, values);
					
					Log.d("ss", ""+opresult);
				}
			}
		}
		
		return 1;
	}
	
	/**
	 * Orders categories by ascending sort_order and returns 0 for equal values. For example, sort
	 * orders 3, 1, 2 come out as 1, 2, 3. Collections.sort is stable, so equal orders keep the
	 * order the query returned.
	 */
	public Comparator<SideMenuCategory> sorter = new Comparator<SideMenuCategory>()
	{

		@Override
		public int compare(SideMenuCategory lhs, SideMenuCategory rhs)
		{
			if(lhs.sort_order > rhs.sort_order)
			{
				return 1;
			} else if (lhs.sort_order < rhs.sort_order) {
				return - 1;
			}
			
			return 0;
		}
		
	};
	
	/**
	 * Inserts the request with its comments and the current time in milliseconds. On success it
	 * adds audio, video and image rows keyed by the new ask_id, in the same way as
	 * addAccidentReport. Recordings of any other type are skipped. Returns -1 and writes no
	 * children when the parent insert fails.
	 */
	public long addAskMechanic(String comments, ArrayList<Recording> recordings, ArrayList<DocumentImage> images) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("comments", comments);
		values.put("timestamp", System.currentTimeMillis());
		
		long returnId = database.insert("ask_mechanic", null, values);
		
		if(returnId != -1)
		{
			for (int i = 0; i < recordings.size(); i++)
			{
				values.clear();
				Recording record = recordings.get(i);
				if(record.type == Recording.RecordingType.AUDIO)
				{
					values.put("ask_id", returnId);
					values.put("file_path", record.filePath);
					
					database.insert("ask_mechanic_audio", null, values);
				}
				else if(record.type == Recording.RecordingType.VIDEO)
				{
					values.put("ask_id", returnId);
					values.put("file_path", record.filePath);
					
					database.insert("ask_mechanic_video", null, values);	
				}
			}
			
			for (int j = 0; j < images.size(); j++)
			{
				values.clear();
				values.put("ask_id", returnId);
				values.put("file_path", images.get(j).getFilePath());
				
				database.insert("ask_mechanic_image", null, values);
			}
		}
		
		return returnId;
	}

	/**
	 * Builds one AskMechanicRequest per ask_mechanic row. Its recordings list holds the audio rows
	 * first, then the video rows, and each recording keeps its child row _id. Returns an empty
	 * list when the table is empty.
	 */
	public ArrayList<AskMechanicRequest> getAskMechanicRequests()
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<AskMechanicRequest> requestList = new ArrayList<AskMechanicRequest>();
		
		String query = "SELECT * FROM ask_mechanic";
		
		Cursor cursor = database.rawQuery(query, null);		
		
		while (cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String comments = cursor.getString(cursor.getColumnIndex("comments"));
			
			AskMechanicRequest item = new AskMechanicRequest(id, comments);
			
			// The parent id is an int read from the row, so it is appended to the SQL text as a
			// number.
			query = "SELECT * FROM ask_mechanic_audio WHERE ask_id=" + id;
			
			Cursor cursorAudio = database.rawQuery(query, null);
			ArrayList<Recording> mRecordings = new ArrayList<Recording>();
			
			while (cursorAudio.moveToNext()) {
				int _id = cursorAudio.getInt(cursorAudio.getColumnIndex("_id"));
				String filePath = cursorAudio.getString(cursorAudio.getColumnIndex("file_path"));
				
				Recording record = new Recording(_id, filePath, Recording.RecordingType.AUDIO);
				
				mRecordings.add(record);
			}
			
			cursorAudio.close();
			query = "SELECT * FROM ask_mechanic_video WHERE ask_id=" + id;
			
			Cursor cursorVideo = database.rawQuery(query, null);
			
			while (cursorVideo.moveToNext()) {
				int _id = cursorVideo.getInt(cursorVideo.getColumnIndex("_id"));
				String filePath = cursorVideo.getString(cursorVideo.getColumnIndex("file_path"));
				
				Recording record = new Recording(_id, filePath, Recording.RecordingType.VIDEO);
				
				mRecordings.add(record);
			}
			
			// Audio and video share one list, so callers tell them apart only by each Recording's
			// type.
			item.recordings = mRecordings;
			cursorVideo.close();
			query = "SELECT * FROM ask_mechanic_image WHERE ask_id=" + id;
			
			Cursor cursorImage = database.rawQuery(query, null);
			
			ArrayList<DocumentImage> images = new ArrayList<DocumentImage>();
			
			while (cursorImage.moveToNext()) {
				int _id = cursorImage.getInt(cursorImage.getColumnIndex("_id"));
				String filePath = cursorImage.getString(cursorImage.getColumnIndex("file_path"));
				
				DocumentImage image = new DocumentImage();
				image.setId(_id+"");
				image.setFilePath(filePath);
				
				images.add(image);
			}
			
			item.images = images;
			
			cursorImage.close();
			requestList.add(item);
		}
		cursor.close();
		
		
		return requestList;
		
	}
	
	/**
	 * Rebuilds each accident_report row with its comments, location and claim number, a combined
	 * audio-then-video recordings list, an image list and an insurance card. Each report runs four
	 * child queries.
	 */
	public ArrayList<AccidentReportRequest> getAccidentReports()
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<AccidentReportRequest> requestList = new ArrayList<AccidentReportRequest>();
		
		String query = "SELECT * FROM accident_report";
		
		Cursor cursor = database.rawQuery(query, null);		
		
		while (cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String comments = cursor.getString(cursor.getColumnIndex("comments"));
			String location = cursor.getString(cursor.getColumnIndex("location"));
			String insurance_id = cursor.getString(cursor.getColumnIndex("insurance_claim_number"));
			
			AccidentReportRequest item = new AccidentReportRequest(id, comments, location, insurance_id);
			
			query = "SELECT * FROM accident_report_audio WHERE report_id=" + id;
			
			Cursor cursorAudio = database.rawQuery(query, null);
			ArrayList<Recording> mRecordings = new ArrayList<Recording>();
			
			while (cursorAudio.moveToNext()) {
				int _id = cursorAudio.getInt(cursorAudio.getColumnIndex("_id"));
				String filePath = cursorAudio.getString(cursorAudio.getColumnIndex("file_path"));
				
				Recording record = new Recording(_id, filePath, Recording.RecordingType.AUDIO);
				
				mRecordings.add(record);
			}
			
			cursorAudio.close();
			query = "SELECT * FROM accident_report_video WHERE report_id=" + id;
			
			Cursor cursorVideo = database.rawQuery(query, null);
			
			while (cursorVideo.moveToNext()) {
				int _id = cursorVideo.getInt(cursorVideo.getColumnIndex("_id"));
				String filePath = cursorVideo.getString(cursorVideo.getColumnIndex("file_path"));
				
				Recording record = new Recording(_id, filePath, Recording.RecordingType.VIDEO);
				
				mRecordings.add(record);
			}
			
			item.recordings = mRecordings;
			cursorVideo.close();
			query = "SELECT * FROM accident_report_image WHERE report_id=" + id;
			
			Cursor cursorImage = database.rawQuery(query, null);
			
			ArrayList<DocumentImage> images = new ArrayList<DocumentImage>();
			
			while (cursorImage.moveToNext()) {
				int _id = cursorImage.getInt(cursorImage.getColumnIndex("_id"));
				String filePath = cursorImage.getString(cursorImage.getColumnIndex("file_path"));
				
				DocumentImage image = new DocumentImage();
				image.setId(_id+"");
				image.setFilePath(filePath);
				
				images.add(image);
			}
			
			item.images = images;
			
			cursorImage.close();
			query = "SELECT * FROM accident_insurance_image WHERE report_id=" + id;
			
			Cursor cursorInsImage = database.rawQuery(query, null);
			
			// One DocumentImage is reused for all insurance rows, so with several rows the last
			// one read wins. With none, item.insuranceCard is never assigned here.
			DocumentImage insimage = new DocumentImage();
			
			while (cursorInsImage.moveToNext()) {
				// The id given to the insurance image is the report_id column, so it equals the
				// report's id rather than the insurance-image row's own id.
				int _id = cursorInsImage.getInt(cursorInsImage.getColumnIndex("report_id"));
				String filePath = cursorInsImage.getString(cursorInsImage.getColumnIndex("file_path"));
				
				insimage.setId(_id+"");
				insimage.setFilePath(filePath);
				
				item.insuranceCard = insimage;
			}
			cursorInsImage.close();
			
			requestList.add(item);
		}
		cursor.close();
		
		return requestList;
		
	}
	
	/**
	 * Returns the content of the first row the query yields, or null when the table is empty.
	 * savePrivacyPolicy keeps the table to at most one row.
	 */
	public String getPrivacyPolicyContent()
	{
		if(!isDBOpen())
		{
			open();
		}
		
		String query = "SELECT * FROM privacy_policy";
		
		Cursor cursor = database.rawQuery(query, null);
		
		while (cursor.moveToNext())
		{
			String content = cursor.getString(cursor.getColumnIndex("content"));
			cursor.close();
			return content;
		}
		cursor.close();
		
		return null;
	}
	
	/**
	 * Returns null when user_info is empty. Otherwise it fills the User from the first user_info
	 * row only and returns it, with the address, store and vehicles added when an address row
	 * exists.
	 */
	public User getUserInfo() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		User info = new User();
		
		String query = "SELECT * FROM user_info";
		
		Cursor cursor = database.rawQuery(query, null);
		
		while (cursor.moveToNext())
		{
			String firstName = cursor.getString(cursor.getColumnIndex("_first_name"));
			String lastName = cursor.getString(cursor.getColumnIndex("_last_name"));
			String fullName = cursor.getString(cursor.getColumnIndex("_full_name"));
			String email = cursor.getString(cursor.getColumnIndex("_email"));
			String registrationDate = cursor.getString(cursor.getColumnIndex("_birthday"));
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String phone = cursor.getString(cursor.getColumnIndex("_phone_number"));
			
			info.firstName = firstName;
			info.lastName = lastName;
			info.email = email;
			info.fullName = fullName;
			info.birthday = registrationDate;
			info.id = id;
			info.phone = phone;
			
			// The same cursor variable is reused for the address, store and vehicle queries. After
			// the first address row it points at the vehicle cursor, which that loop has already
			// used up, so the address loop runs at most once.
			cursor.close();
			query = "SELECT * FROM user_info_address";
			
			cursor = database.rawQuery(query, null);
			
			while (cursor.moveToNext())
			{
				UserAddress mAddress = new UserAddress();
				
				String address1 = cursor.getString(cursor.getColumnIndex("user_info_address1"));
				String address2 = cursor.getString(cursor.getColumnIndex("user_info_address2"));
				String city = cursor.getString(cursor.getColumnIndex("user_info_address_city"));
				String stateAbr = cursor.getString(cursor.getColumnIndex("user_info_address_statabr"));
				String stateName = cursor.getString(cursor.getColumnIndex("user_info_address_statename"));
				String zipCode = cursor.getString(cursor.getColumnIndex("user_info_address_zipcode"));
				String latitude = cursor.getString(cursor.getColumnIndex("user_info_address_latitude"));
				String longitude = cursor.getString(cursor.getColumnIndex("user_info_address_longitude"));
				
				// Only these five fields go into UserAddress. The state abbreviation and
				// coordinates are read from the row but used only to build the UserStore below.
				mAddress.address1 = address1;
				mAddress.address2 = address2;
				mAddress.city = city;
				mAddress.stateName = stateName;
				mAddress.zipCode = zipCode;
				
				info.userAddress = mAddress;
				
				cursor.close();
				query = "SELECT * FROM user_info_store";
				
				cursor = database.rawQuery(query, null);
				
				// These defaults stay in place when user_info_store has no row: empty strings and
				// template id 0.
				String name = "";
				String number = "";
				String storeType = "";
				int template_id = 0;
				
				if (cursor.moveToNext())
				{
					name = cursor.getString(cursor.getColumnIndex("user_info_store_name"));
					number = cursor.getString(cursor.getColumnIndex("user_info_store_number"));
					storeType = cursor.getString(cursor.getColumnIndex("user_info_store_type"));
					template_id = cursor.getInt(cursor.getColumnIndex("user_info_store_template_id"));
					
				}
				
				cursor.close();
				query = "SELECT * FROM user_info_vihcles";
				
				cursor = database.rawQuery(query, null);
				
				ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
				
				while (cursor.moveToNext())
				{
					String nickName = cursor.getString(cursor.getColumnIndex("user_info_vihcles_nickname"));
					String makeModel = cursor.getString(cursor.getColumnIndex("user_info_vihcles_makemodel"));
					String vin = cursor.getString(cursor.getColumnIndex("user_info_vihcles_vin"));
					String milage = cursor.getString(cursor.getColumnIndex("user_info_vihcles_milage"));
					String imageUrl = cursor.getString(cursor.getColumnIndex("user_info_vihcles_imagurl"));
					String thumbUrl = cursor.getString(cursor.getColumnIndex("user_info_vihcles_thumurl"));
					
					
					Vehicle v = new Vehicle(nickName, makeModel, vin, milage, thumbUrl, imageUrl);
					
					vehicles.add(v);
				}
				
				// The store's address and coordinates come from the address row, not the store
				// row. The latitude and longitude strings must parse as doubles, or
				// Double.parseDouble throws.
				UserStore store = new UserStore(address1, address2, city, stateName, zipCode, stateAbr, Double.parseDouble(latitude), Double.parseDouble(longitude));
				
				store.storeName = name;
				store.storeNumber = number;
				store.store_type = storeType;
				store.template_id = template_id;
				
				info.userStore = store;
				info.vehicles = vehicles;
				
			}
			
			// This closes whichever cursor the variable holds last: the user_info cursor when no
			// address row exists, otherwise the vehicle cursor.
			cursor.close();
			return info;
			
		}
		cursor.close();
		
		return null;
	}
	
	/**
	 * Builds one UserDocument per row, with its images from document_image where document_id
	 * equals the row id. The id is converted to a string to match the document's id type. Returns
	 * an empty list when there are no rows.
	 */
	public ArrayList<UserDocument> getUserDocuments() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<UserDocument> list = new ArrayList<UserDocument>();
		String query = "SELECT * FROM user_document";
		
		Cursor cursor = database.rawQuery(query, null);
		
		while (cursor.moveToNext())
		{
			String id = cursor.getInt(cursor.getColumnIndex("_id"))+"";
			String description = cursor.getString(cursor.getColumnIndex("contact_description"));
			String name = cursor.getString(cursor.getColumnIndex("contact_name"));
			String company = cursor.getString(cursor.getColumnIndex("contact_company"));
			String workPhone = cursor.getString(cursor.getColumnIndex("work_phone_number"));
			String mobilePhone = cursor.getString(cursor.getColumnIndex("mobile_phone_number"));
			String reference = cursor.getString(cursor.getColumnIndex("contact_reference_no"));
			String notes = cursor.getString(cursor.getColumnIndex("contact_notes"));
			
			UserDocument document = new UserDocument()
					.setDescription(description)
					.setContactName(name)
					.setCompany(company)
					.setWorkPhoneNumber(workPhone)
					.setMobilePhoneNumber(mobilePhone)
					.setReferenceNumber(reference)
					.setNotes(notes)
					.setId(id);
			
			String imageQuery = "SELECT * FROM document_image WHERE document_id = " + id;
			
			Cursor imageCursor = database.rawQuery(imageQuery, null);
			
			while (imageCursor.moveToNext())
			{
				String image_id = imageCursor.getInt(imageCursor.getColumnIndex("_id"))+"";
				String filePath = imageCursor.getString(imageCursor.getColumnIndex("file_path"));
				
				DocumentImage image = new DocumentImage();
				image.setId(image_id);
				image.setFilePath(filePath);
				
				document.addImage(image);
			}
			imageCursor.close();
			
			list.add(document);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * COUNT(*) yields exactly one row, with 0 for an empty table. The loop returns on its first
	 * pass, and the final return 0 is reached only if the query yields no row.
	 */
	public int getEmergencyAlertContactsCount() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		String query = "SELECT COUNT(*) AS " + "NumOfContacts "  + " FROM emergency_contact";
		
		Cursor cursor = database.rawQuery(query, null);
		
		while (cursor.moveToNext()) {
			
			int count = cursor.getInt(cursor.getColumnIndex("NumOfContacts"));
			cursor.close();
			return count;
			
		}
		cursor.close();
		
		return 0;
	}
	
	/**
	 * Reads each row of accident_report_new into a request with its id, location, status,
	 * submitted date and claim number. This table's id column is _id_new, unlike the _id used by
	 * accident_report. No child tables are queried.
	 */
	public ArrayList<AccidentReportRequest> getAccidentReportsNew()
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<AccidentReportRequest> list = new ArrayList<AccidentReportRequest>();
		
		String query = "SELECT * FROM accident_report_new";
		
		Cursor cursor = database.rawQuery(query, null);	
		
		while (cursor.moveToNext()) {
			
			long id = cursor.getLong(cursor.getColumnIndex("_id_new"));
			String location = cursor.getString(cursor.getColumnIndex("location_new"));
			String status = cursor.getString(cursor.getColumnIndex("status"));
			String submited_date = cursor.getString(cursor.getColumnIndex("submited_date"));
			String insurance_no = cursor.getString(cursor.getColumnIndex("insurance_claim_number_new"));
			
			AccidentReportRequest request = new AccidentReportRequest();
			
			request.id = id;
			request.accidentLocation = location;
			request.insuranceNo = insurance_no;
			request.submited_date = submited_date;
			request.status = status;
			
			list.add(request);
			
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns every stored contact with its row id set, so the update and delete methods can
	 * target the same row later. Returns an empty list when there are none.
	 */
	public ArrayList<EmergencyAlertContact> getEmergencyAlertContacts()
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<EmergencyAlertContact> contactsList = new ArrayList<EmergencyAlertContact>();
		
		String query = "SELECT * FROM emergency_contact";
		
		Cursor cursor = database.rawQuery(query, null);		
		
		while (cursor.moveToNext())
		{
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_no"));
			String smsNumbers = cursor.getString(cursor.getColumnIndex("sms_numbers"));
			String emails = cursor.getString(cursor.getColumnIndex("email_addresses"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			
			EmergencyAlertContact item = new EmergencyAlertContact(name, phoneNumber, smsNumbers, emails, address);
			item.setId(id);
			contactsList.add(item);
		}
		cursor.close();
		
		return contactsList;
		
	}
	
	/**
	 * Loads each category with its options, taken from sidemenu_option where category_id equals
	 * the category's _id. The list is then sorted ascending by sort_order with sorter. Option ids
	 * and category ids are turned into strings for the model objects.
	 */
	public ArrayList<SideMenuCategory> getSideMenuCategories() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ArrayList<SideMenuCategory> categories = new ArrayList<SideMenuCategory>();
		String query = "SELECT * FROM sidemenu_category";
		
		Cursor cursor = database.rawQuery(query, null);
		String imageQuery;
		
		while (cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			
			SideMenuCategory category = new SideMenuCategory(id+"", title);
			category.sort_order = sortOrder;
			
			imageQuery = "SELECT * FROM sidemenu_option WHERE category_id=" + id;
			
			Cursor imageCursor = database.rawQuery(imageQuery, null);
			
			while (imageCursor.moveToNext()) {
				
				int options_id = imageCursor.getInt(imageCursor.getColumnIndex("_id"));
				String options_title = imageCursor.getString(imageCursor.getColumnIndex("title"));
				String images_email = imageCursor.getString(imageCursor.getColumnIndex("_email"));
				String images_icon_url = imageCursor.getString(imageCursor.getColumnIndex("iconurl"));
				int isForHomeScreen = imageCursor.getInt(imageCursor.getColumnIndex("home_screen"));
				int isChecked = imageCursor.getInt(imageCursor.getColumnIndex("checked"));
				
				// home_screen is passed as its stored integer, 1 or 0, and checked is set the same
				// way through setChecked.
				SideMenuOption item = new SideMenuOption(options_id+"", options_title, isForHomeScreen);
				item.email = images_email;
				item.icon_url = images_icon_url;
				item.setChecked(isChecked);
				
				category.addOption(item);
			}
			imageCursor.close();
			
			categories.add(category);
		}
		cursor.close();
		
		for (int i = 0; i < categories.size(); i++)
		{
		}
		
		Collections.sort(categories, sorter);
		
		return categories;
	}
	
	/**
	 * Updates the document row whose _id is the document's id. Only if a row matched does it
	 * delete all of that document's images and re-insert the current list, so the stored images
	 * always mirror document.getImages(). Returns the number of rows updated, which is 0 when the
	 * id is not found.
	 */
	public int updateUserDocument(UserDocument document) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("contact_description", document.getDescription());
		values.put("contact_name", document.getContactName());
		values.put("contact_company", document.getCompany());
		values.put("mobile_phone_number", document.getMobilePhoneNumber());
		values.put("work_phone_number", document.getWorkPhoneNumber());
		values.put("contact_reference_no", document.getReferenceNumber());
		values.put("contact_notes", document.getNotes());
		
		// The id is written straight into the where clause, so it must be a numeric string such as
		// "12", which gives the clause _id=12.
		int row = database.update("user_document", values, "_id=" + document.getId(), null);
		
		if(row != 0)
		{
			database.delete("document_image", "document_id=" + document.getId(), null);
			
			for (int i = 0; i < document.getImages().size(); i++)
			{
				values.clear();
				values.put("document_id",  document.getId());
				values.put("file_path", document.getImages().get(i).getFilePath());
				
				database.insert("document_image", null, values);
			}
		}
		
		return row;
	}
	
	/**
	 * Rewrites all five stored fields of the row whose _id is the contact's id. Returns 1 when it
	 * matches, or 0 when no row has that id.
	 */
	public int updateEmergencyAlertContact(EmergencyAlertContact contact) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		values.put("phone_no", contact.getPhoneNumber());
		values.put("sms_numbers", contact.getSMSNumbersString());
		values.put("email_addresses", contact.getEmailsString());
		values.put("address", contact.getAddress());
		
		int row = database.update("emergency_contact", values, "_id=" + contact.getId(), null);
		
		
		return row;
	}
	
	/**
	 * Sets checked to 1 or 0 for the one option with this id. Returns the number of rows changed,
	 * which is 0 for an unknown id.
	 */
	public int updateMenuCheckState(String id, boolean check) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		ContentValues values = new ContentValues();
		values.put("checked", (check?1:0));
		
		int row = database.update("sidemenu_option", values, "_id=" + id, null);
		
		return row;
	}
	
	/**
	 * Empties both menu tables, so saveMenu can then write a fresh menu. Only the number of
	 * category rows deleted is returned.
	 */
	public int deleteMenu() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		int row = database.delete("sidemenu_category", null, null);
		database.delete("sidemenu_option", null, null);
		
		return row;
	}
	
	/**
	 * Image rows are deleted only when a document row was actually removed. The count returned
	 * covers the document table only.
	 */
	public int deleteDocument(UserDocument doc) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		int rows = database.delete("user_document", "_id=" + doc.getId(), null);
		
		if(rows > 0)
		{
			database.delete("document_image", "document_id=" + doc.getId(), null);
		}
		
		return rows;
	}
	
	/**
	 * The returned count covers accident_report rows only. Child deletes run only when that count
	 * is above 0.
	 */
	public int deleteAccidentReport(AccidentReportRequest accidentReport) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		int rows = database.delete("accident_report", "_id=" + accidentReport.id, null);
		
		// Audio, video, image and insurance-image rows are removed along with the report.
		if(rows > 0)
		{
			database.delete("accident_report_audio", "report_id=" + accidentReport.id, null);
			database.delete("accident_report_video", "report_id=?", new String[]{accidentReport.id+""});
			database.delete("accident_report_image", "report_id=?", new String[]{accidentReport.id+""});
			database.delete("accident_insurance_image", "report_id=?", new String[]{accidentReport.id+""});
		}
		
		return rows;
	}
	
	public int deleteEmergencyContact(EmergencyAlertContact contact) throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		int row = database.delete("emergency_contact", "_id=" + contact.getId(), null);
		
		return row;
	}
	
	/**
	 * Removes every row from accident_report_new but keeps the table itself. It then closes the
	 * shared handle, which the next data method reopens.
	 */
	public void deleteAccidentReportsTable() throws Exception
	{
		if (!isDBOpen())
		{
			open();
		}

		database.delete("accident_report_new", null, null);
		database.close();

		Log.d("DB", "accident reports list Table Deleted");
	}
	
	/**
	 * Deletes all image rows and then all document rows, and closes the shared handle.
	 * getUserDocuments afterwards returns an empty list.
	 */
	public void deleteDocumentTable() throws Exception
	{
		if(!isDBOpen())
		{
			open();
		}
		
		database.delete("document_image", null, null);
		database.delete("user_document", null, null);
		database.close();
		
		Log.d("DB", "Document Table Deleted");
	}
	
	/**
	 * Clears the user row and all of its store, address and vehicle rows. getUserInfo then returns
	 * null, and addUserInfo can store a new profile. The handle is closed at the end and reopened
	 * by the next call.
	 */
	public void deleteDBUSER() 
	{
		if(!isDBOpen())
		{
			open();
		}
		
		
		database.delete("user_info", null, null);
		database.delete("user_info_address", null, null);
		database.delete("user_info_store", null, null);
		database.delete("user_info_vihcles", null, null);
		database.close();
		
	}
	
}
