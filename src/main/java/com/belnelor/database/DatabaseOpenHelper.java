/*
 * Defines the schema of the app's local SQLite database: table and column names as string
 * constants, and one CREATE TABLE statement per table, built by joining those constants. When the
 * framework opens a database file that does not exist yet, onCreate runs every statement in turn.
 * When the stored version is below DATABASE_VERSION, onUpgrade drops the two side menu tables and
 * reruns onCreate. Because each statement uses IF NOT EXISTS, that rerun recreates the dropped
 * tables empty, adds any table missing from the file, and leaves the other tables and their rows
 * untouched. The public name constants let other code build queries with the same spellings used
 * here.
 */
package com.belnelor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Napa" database through SQLiteOpenHelper, which decides from the file's stored version
 * whether onCreate, onUpgrade or neither runs on first access.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Compared by the framework with the version stored in the file: a file at 1 opened with 2
	 * triggers onUpgrade(db, 1, 2) before use. A value below the stored one makes the default
	 * onDowngrade throw, and values under 1 are rejected by the SQLiteOpenHelper constructor.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * Used as the file name in the app's private databases directory; changing it makes the helper
	 * create and fill a new empty file instead of reading the existing one.
	 */
	public static final String DATABASE_NAME = "Napa";
	
	/**
	 * Table names; each appears in exactly one CREATE statement below and in every reference made
	 * to that table.
	 */
	public static final String TABLE_DOCUMENTS = "user_document"; 
	public static final String TABLE_DOCUMENT_IMAGES = "document_image"; 
	public static final String TABLE_EMERGENCY_ALERT = "emergency_contact";
	public static final String TABLE_PRIVACY_POLICY = "privacy_policy";
	
	/**
	 * Side menu tables are the only ones onUpgrade drops, so their contents do not survive a
	 * version bump.
	 */
	public static final String TABLE_SIDE_MENU_CATEGORY = "sidemenu_category";
	public static final String TABLE_SIDE_MENU_OPTION = "sidemenu_option";
	
	/**
	 * Parent table for three media tables that store file paths, one path per row.
	 */
	public static final String TABLE_ASK_MECHANIC = "ask_mechanic";
	public static final String TABLE_ASK_MECHANIC_AUDIOS = "ask_mechanic_audio";
	public static final String TABLE_ASK_MECHANIC_VIDEOS = "ask_mechanic_video";
	public static final String TABLE_ASK_MECHANIC_IMAGES = "ask_mechanic_image";
	
	/**
	 * Parent table named in the FOREIGN KEY clauses of the four accident media tables.
	 */
	public static final String TABLE_ACCIDENT_REPORT = "accident_report";
	/**
	 * Separate table with its own column set; no FOREIGN KEY clause in this class names it.
	 */
	public static final String TABLE_ACCIDENT_REPORT_NEW = "accident_report_new";
	
	
	public static final String TABLE_ACCIDENT_REPORT_AUDIOS = "accident_report_audio";
	public static final String TABLE_ACCIDENT_REPORT_VIDEOS = "accident_report_video";
	public static final String TABLE_ACCIDENT_REPORT_IMAGES = "accident_report_image";
	public static final String TABLE_ACCIDENT_INSURANCE_IMAGES = "accident_insurance_image";
	
	
	/**
	 * Most primary keys are named _id because Android's CursorAdapter needs a column of that name
	 * in any cursor it binds; many tables share the strings "_id", "file_path" or "title", so a
	 * join must qualify them with table names.
	 */
	public static final String DOCUMENT_IMAGE_ID = "_id";
	public static final String DOCUMENT_IMAGE_FILE_PATH = "file_path";
	public static final String DOCUMENT_IMAGE_DOCUMENT_ID = "document_id";

	/**
	 * Category _id is the value that option rows store in category_id.
	 */
	public static final String SIDE_MENU_CATEGORY_ID = "_id";
	public static final String SIDE_MENU_CATEGORY_TITLE = "title";
	public static final String SIDE_MENU_SORT_ORDER = "sort_order";

	public static final String SIDE_MENU_OPTION_INDEX = "indx";
	public static final String SIDE_MENU_OPTION_ID = "_id";
	public static final String SIDE_MENU_OPTION_CATEGORY_ID = "category_id";
	public static final String SIDE_MENU_OPTION_TITLE = "title";
	/**
	 * Same string as USER_INFO_EMAIL, so sidemenu_option and user_info both have a column named
	 * _email.
	 */
	public static final String SIDE_MENU_OPTION_EMAIL = "_email";
	public static final String SIDE_MENU_OPTION_ICON = "iconurl";
	public static final String SIDE_MENU_OPTION_HOME_SCREEN = "home_screen";
	public static final String SIDE_MENU_OPTION_CHECKED = "checked";

	/**
	 * The stored column names carry a contact_ prefix that the constant names lack; raw SQL must
	 * use the string values, not the constant names.
	 */
	public static final String DOCUMENT_COLUMN_ID = "_id";
	public static final String DOCUMENT_NAME = "contact_name";
	public static final String DOCUMENT_DESCRIPTION = "contact_description";
	public static final String DOCUMENT_COMPANY = "contact_company";
	public static final String WORK_PHONE_NUMBER = "work_phone_number";
	public static final String MOBILE_PHONE_NUMBER = "mobile_phone_number";
	public static final String DOCUMENT_REFERENCE_NO = "contact_reference_no";
	public static final String DOCUMENT_NOTES = "contact_notes";
	
	/**
	 * The privacy policy is kept as a single TEXT column per row.
	 */
	public static final String PRIVACY_POLICY_ID = "_id";
	public static final String PRIVACY_POLICY_CONTENT = "content";
	
	/**
	 * The timestamp is stored as INTEGER, a 64-bit value, so a millisecond epoch count fits
	 * without loss.
	 */
	public static final String ASK_MECHANIC_ID = "_id";
	public static final String ASK_MECHANIC_COMMENTS = "comments";
	public static final String ASK_MECHANIC_TIMESTAMP = "timestamp";
	
	public static final String ASK_MECHANIC_AUDIO_ID = "_id";
	public static final String ASK_MECHANIC_AUDIO_ASK_MECHANIC_ID = "ask_id";
	public static final String ASK_MECHANIC_AUDIO_FILE_PATH = "file_path";
	
	public static final String ASK_MECHANIC_VIDOE_ID = "_id";
	public static final String ASK_MECHANIC_VIDEO_ASK_MECHANIC_ID = "ask_id";
	public static final String ASK_MECHANIC_VIDEO_FILE_PATH = "file_path";
	
	public static final String ASK_MECHANIC_IMAGE_ID = "_id";
	public static final String ASK_MECHANIC_IMAGE_ASK_MECHANIC_ID = "ask_id";
	public static final String ASK_MECHANIC_IMAGE_FILE_PATH = "file_path";

	/**
	 * SQLite has no boolean type; the "ac" value is stored in an INTEGER column.
	 */
	public static final String ACCIDENT_REPORT_ID = "_id";
	public static final String ACCIDENT_REPORT_IS_AC_SELECTED = "ac";
	public static final String ACCIDENT_REPORT_COMPANY_NAME = "company_name";
	public static final String ACCIDENT_REPORT_COMPANY_PHONE_NUMBER = "company_phone_number";
	public static final String ACCIDENT_REPORT_COMPANY_EMAIL = "company_email";
	public static final String ACCIDENT_REPORT_COMMENTS = "comments";
	public static final String ACCIDENT_REPORT_LOCATION = "location";
	public static final String ACCIDENT_REPORT_INSURANCE_CLAIM_NO = "insurance_claim_number";
	public static final String ACCIDENT_REPORT_TIMESTAMP = "timestamp";
	
	/**
	 * These names differ from accident_report's by a _new suffix, so ContentValues built for one
	 * accident table cannot be inserted into the other unchanged.
	 */
	public static final String ACCIDENT_REPORT_ID_NEW = "_id_new";
	public static final String ACCIDENT_REPORT_LOCATION_NEW = "location_new";
	public static final String ACCIDENT_REPORT_INSURANCE_CLAIM_NO_NEW = "insurance_claim_number_new";
	public static final String ACCIDENT_REPORT_STATUS = "status";
	public static final String ACCIDENT_REPORT_SUBMITED_DATE = "submited_date";
	
	/**
	 * The four accident media tables link to a report through a report_id column.
	 */
	public static final String ACCIDENT_REPORT_AUDIO_ID = "_id";
	public static final String ACCIDENT_REPORT_AUDIO_ACCIDENT_REPORT_ID = "report_id";
	public static final String ACCIDENT_REPORT_AUDIO_FILE_PATH = "file_path";
	
	public static final String ACCIDENT_REPORT_VIDOE_ID = "_id";
	public static final String ACCIDENT_REPORT_VIDEO_ACCIDENT_REPORT_ID = "report_id";
	public static final String ACCIDENT_REPORT_VIDEO_FILE_PATH = "file_path";
	
	public static final String ACCIDENT_REPORT_IMAGE_ID = "_id";
	public static final String ACCIDENT_REPORT_IMAGE_ACCIDENT_REPORT_ID = "report_id";
	public static final String ACCIDENT_REPORT_IMAGE_FILE_PATH = "file_path";
	
	public static final String ACCIDENT_REPORT_INSURANCE_IMAGE_ID = "_id";
	public static final String ACCIDENT_REPORT_INSURANCE_IMAGE_ACCIDENT_REPORT_ID = "report_id";
	public static final String ACCIDENT_REPORT_INSURANCE_IMAGE_FILE_PATH = "file_path";
	
	
	/**
	 * SMS numbers and email addresses are each a single TEXT column, so several values have to be
	 * packed into one string by the code that writes them.
	 */
	public static final String EMERGENCY_CONTACT_ID = "_id";
	public static final String EMERGENCY_CONTACT_NAME = "name";
	public static final String EMERGENCY_PHONE_NUMBER = "phone_no";
	public static final String EMERGENCY_SMS_NUMBERS = "sms_numbers";
	public static final String EMERGENCY_EMAIL_ADDRESSES = "email_addresses";
	public static final String EMERGENCY_ADDRESS = "address";
	
	
	/**
	 * Parent of the address, store and vehicle tables, which point at its _id through their user
	 * id columns.
	 */
	public static final String TABLE_USER_INFO = "user_info";
	public static final String USER_INFO_ID = "_id";
	public static final String USER_INFO_EMAIL = "_email";
	public static final String USER_INFO_FIRST_NAME = "_first_name";
	public static final String USER_INFO_LAST_NAME = "_last_name";
	public static final String USER_INFO_FULLNAME = "_full_name";
	public static final String USER_INFO_PHONE = "_phone_number";
	public static final String USER_INFO_BIRTHDAY = "_birthday";
	
	
	/**
	 * Nothing makes user_info_address_user_id unique, so one user row can own several address
	 * rows. Latitude and longitude are REAL, stored as 8-byte floats.
	 */
	public static final String TABLE_USER_INFO_ADDRESS = "user_info_address";
	public static final String USER_INFO_ADDRESS_ID = "_id";
	public static final String USER_INFO_ADDRESS_USER_ID = "user_info_address_user_id";
	public static final String USER_INFO_ADDRESS1 = "user_info_address1";
	public static final String USER_INFO_ADDRESS2 = "user_info_address2";
	public static final String USER_INFO_ADDRESS_CITY = "user_info_address_city";
	public static final String USER_INFO_ADDRESS_LATITUDE = "user_info_address_latitude";
	public static final String USER_INFO_ADDRESS_LONGITUDE = "user_info_address_longitude";
	public static final String USER_INFO_ADDRESS_STATEABR = "user_info_address_statabr";
	public static final String USER_INFO_ADDRESS_ZIPCODE = "user_info_address_zipcode";
	public static final String USER_INFO_ADDRESS_STATENAME = "user_info_address_statename";
	
	
	/**
	 * Store rows link to a user the same way as addresses; the template id is kept as an INTEGER.
	 */
	public static final String TABLE_USER_INFO_STORE = "user_info_store";
	public static final String USER_INFO_STORE_ID = "_id";
	public static final String USER_INFO_STORE_USER_ID = "user_info_store_user_id";
	public static final String USER_INFO_STORE_LATITUDE = "user_info_store_latitude";
	public static final String USER_INFO_STORE_TEMPLATE_ID = "user_info_store_template_id";
	public static final String USER_INFO_STORE_LONGITUDE = "user_info_store_longitude";
	public static final String USER_INFO_STORE_NAME = "user_info_store_name";
	public static final String USER_INFO_STORE_TYPE = "user_info_store_type";
	public static final String USER_INFO_STORE_NUMBER = "user_info_store_number";

	
	/**
	 * Mileage is TEXT, so ORDER BY compares it as text, putting "9" after "10"; numeric ordering
	 * needs a CAST to INTEGER or REAL.
	 */
	public static final String TABLE_USER_INFO_VEHECLES = "user_info_vihcles";
	public static final String USER_INFO_VEHECLES_ID = "_id";
	public static final String USER_INFO_VEHECLES_USER_ID = "user_info_vihcles_user_id";
	public static final String USER_INFO_VEHECLES_IMAGEURL = "user_info_vihcles_imagurl";
	public static final String USER_INFO_VEHECLES_MAKEMODEL = "user_info_vihcles_makemodel";
	public static final String USER_INFO_VEHECLES_MILAGE = "user_info_vihcles_milage";
	public static final String USER_INFO_VEHECLES_NICNAME = "user_info_vihcles_nickname";
	public static final String USER_INFO_VEHECLES_THUMBNAILURL = "user_info_vihcles_thumurl";
	public static final String USER_INFO_VEHECLES_VIN = "user_info_vihcles_vin";

	
	
	/**
	 * Public like the later statements, while the document, emergency and side menu statements are
	 * private to this class.
	 */
	public static final String DATABASE_CREATE_TABLE_PRIVACY_POLICTY = 
			"CREATE TABLE IF NOT EXISTS " + 
	        TABLE_PRIVACY_POLICY +
			     "("+ PRIVACY_POLICY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			          PRIVACY_POLICY_CONTENT + " TEXT );";
	
	/**
	 * Expands to "CREATE TABLE IF NOT EXISTS user_document(_id INTEGER PRIMARY KEY AUTOINCREMENT,
	 * contact_name TEXT, ...". AUTOINCREMENT keeps a high-water mark in sqlite_sequence, so ids of
	 * deleted rows are never handed out again.
	 */
	private static final String DATABASE_CREATE_TABLE_DOCUMENTS_QUERY = 
			     "CREATE TABLE IF NOT EXISTS " + TABLE_DOCUMENTS + 
			     "("+ DOCUMENT_COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			          DOCUMENT_NAME + " TEXT, " +
			          DOCUMENT_DESCRIPTION+ " TEXT, " +
			          DOCUMENT_COMPANY+ " TEXT, "+
			          WORK_PHONE_NUMBER+" TEXT, "+
			          MOBILE_PHONE_NUMBER+" TEXT, "+
			          DOCUMENT_REFERENCE_NO+" TEXT, "+
			          DOCUMENT_NOTES+" TEXT );";


	/**
	 * Each image row names its document through document_id; nothing stops several images from
	 * sharing one document.
	 */
	private static final String DATABASE_CREATE_TABLE_DOCUMENT_IMAGES_QUERY = 
			     "CREATE TABLE IF NOT EXISTS " + TABLE_DOCUMENT_IMAGES + 
			     "("+ DOCUMENT_IMAGE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			          DOCUMENT_IMAGE_DOCUMENT_ID + " TEXT, "+ 
			          DOCUMENT_IMAGE_FILE_PATH + " TEXT, "+ 
			          "FOREIGN KEY("+DOCUMENT_IMAGE_DOCUMENT_ID+")" +" REFERENCES "+
			          TABLE_DOCUMENTS+"("+ DOCUMENT_COLUMN_ID + ")" +");";
	
	
	/**
	 * Each column is TEXT with no NOT NULL, so any field may be left empty on insert.
	 */
	private static final String DATABASE_CREATE_TABLE_EMERGENCY_ALERT_QUERY = 
			     "CREATE TABLE IF NOT EXISTS " + TABLE_EMERGENCY_ALERT + 
			     "("+ EMERGENCY_CONTACT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			          EMERGENCY_CONTACT_NAME + " TEXT, "+ 
			          EMERGENCY_PHONE_NUMBER + " TEXT, "+
			          EMERGENCY_SMS_NUMBERS + " TEXT, "+
			          EMERGENCY_EMAIL_ADDRESSES + " TEXT, "+
			          EMERGENCY_ADDRESS + " TEXT );";
	
	
	/**
	 * Unlike most tables, _id here is a plain INTEGER PRIMARY KEY without AUTOINCREMENT: it
	 * aliases the rowid, so callers can insert their own ids. Inserting an id that already exists
	 * fails on the primary key unless the insert uses a replace conflict strategy.
	 */
	private static final String DATABASE_CREATE_TABLE_SIDE_MENU_OPTIONNS = 
		     "CREATE TABLE IF NOT EXISTS " + TABLE_SIDE_MENU_OPTION + 
		     "("+ SIDE_MENU_OPTION_ID+" INTEGER PRIMARY KEY , " +
		          SIDE_MENU_OPTION_CATEGORY_ID + " INTEGER , "+ 
		          SIDE_MENU_OPTION_TITLE + " TEXT, "+
		          SIDE_MENU_OPTION_EMAIL + " TEXT, "+
		          SIDE_MENU_OPTION_ICON + " TEXT, "+
		          SIDE_MENU_OPTION_HOME_SCREEN + " INTEGER, "+
		          SIDE_MENU_OPTION_CHECKED + " INTEGER ,"+
		          "FOREIGN KEY("+SIDE_MENU_OPTION_CATEGORY_ID+")" +" REFERENCES "+
		         TABLE_SIDE_MENU_CATEGORY+"("+ SIDE_MENU_CATEGORY_ID + ")" +");";
	

	/**
	 * Same caller-supplied id scheme as the option table; sort_order is an INTEGER meant for ORDER
	 * BY.
	 */
	private static final String DATABASE_CREATE_TABLE_SIDE_MENU_CATEGORIES = 
			     "CREATE TABLE IF NOT EXISTS " + TABLE_SIDE_MENU_CATEGORY + 
			     "("+ SIDE_MENU_CATEGORY_ID+" INTEGER PRIMARY KEY , " +
			          SIDE_MENU_CATEGORY_TITLE + " TEXT , "+ 
			          SIDE_MENU_SORT_ORDER + " INTEGER );";
	
	
	/**
	 * Parent row for one question; its media rows point back to it through ask_id.
	 */
	public static final String DATABASE_CREATE_TABLE_ASK_MECHANIC = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ASK_MECHANIC + 
			"("+ ASK_MECHANIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     ASK_MECHANIC_COMMENTS+" TEXT, "+
			     ASK_MECHANIC_TIMESTAMP + " INTEGER );";
	
	
	public static final String DATABASE_CREATE_TABLE_ASK_MECHANIC_AUDIOS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ASK_MECHANIC_AUDIOS + 
			"("+ ASK_MECHANIC_AUDIO_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     ASK_MECHANIC_AUDIO_ASK_MECHANIC_ID + " INTEGER , "+
			     ASK_MECHANIC_AUDIO_FILE_PATH+ " TEXT , " +
			     "FOREIGN KEY("+ASK_MECHANIC_AUDIO_ASK_MECHANIC_ID+")" +" REFERENCES "+
			     TABLE_ASK_MECHANIC+"("+TABLE_ASK_MECHANIC+ ")" +");" ;
	
	/**
	 * This statement has no trailing semicolon; execSQL runs a single statement either way.
	 */
	public static final String DATABASE_CREATE_TABLE_ASK_MECHANIC_VIDOES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ASK_MECHANIC_VIDEOS + 
			"("+ ASK_MECHANIC_VIDOE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     ASK_MECHANIC_VIDEO_ASK_MECHANIC_ID + " INTEGER, "+
			     ASK_MECHANIC_VIDEO_FILE_PATH + " TEXT , " +
			     "FOREIGN KEY("+ASK_MECHANIC_VIDEO_ASK_MECHANIC_ID+")" +" REFERENCES "+
			     TABLE_ASK_MECHANIC+"("+TABLE_ASK_MECHANIC+ ")" +")";
		
	
	
	/**
	 * Like the video statement, this ends without a semicolon, which execSQL accepts.
	 */
	public static final String DATABASE_CREATE_TABLE_ASK_MECHANIC_IMAGES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ASK_MECHANIC_IMAGES + 
			"("+ ASK_MECHANIC_IMAGE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     ASK_MECHANIC_IMAGE_ASK_MECHANIC_ID + " INTEGER, "+
			     ASK_MECHANIC_IMAGE_FILE_PATH+ " TEXT , " +
			     "FOREIGN KEY("+ASK_MECHANIC_IMAGE_ASK_MECHANIC_ID+")" +" REFERENCES "+
			     TABLE_ASK_MECHANIC+"("+TABLE_ASK_MECHANIC+ ")" +")" ;
	
	/**
	 * Holds both the company contact details and the report text in one row; timestamp is INTEGER
	 * like the ask mechanic timestamp.
	 */
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORTS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_REPORT + 
			"("+ ACCIDENT_REPORT_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
			     ACCIDENT_REPORT_IS_AC_SELECTED +" INTEGER, "+
			     ACCIDENT_REPORT_COMPANY_NAME +" TEXT, "+
			     ACCIDENT_REPORT_COMPANY_PHONE_NUMBER +" TEXT, "+
			     ACCIDENT_REPORT_COMPANY_EMAIL +" TEXT, "+
			     ACCIDENT_REPORT_COMMENTS +" TEXT, "+
			     ACCIDENT_REPORT_LOCATION +" TEXT, "+
			     ACCIDENT_REPORT_INSURANCE_CLAIM_NO +" TEXT, "+
			     ACCIDENT_REPORT_TIMESTAMP +" INTEGER )"+";" ;
	
	/**
	 * Both status and submission date are TEXT, so any date ordering depends on the string format
	 * that callers write.
	 */
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORTS_NEW = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_REPORT_NEW + 
			"("+ ACCIDENT_REPORT_ID_NEW +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
				 ACCIDENT_REPORT_LOCATION_NEW +" TEXT, "+
			     ACCIDENT_REPORT_STATUS +" TEXT, "+
			     ACCIDENT_REPORT_INSURANCE_CLAIM_NO_NEW +" TEXT, "+
			     ACCIDENT_REPORT_SUBMITED_DATE +" TEXT )"+";" ;							  
	
	/**
	 * One audio file path per row, linked to a report through report_id.
	 */
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORT_AUDIOS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_REPORT_AUDIOS + 
			"("+ ACCIDENT_REPORT_AUDIO_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
				 ACCIDENT_REPORT_AUDIO_ACCIDENT_REPORT_ID + " INTEGER , "+
			     ACCIDENT_REPORT_AUDIO_FILE_PATH+ " TEXT , " +
			     "FOREIGN KEY("+ACCIDENT_REPORT_AUDIO_ACCIDENT_REPORT_ID+")" +" REFERENCES "+
			     TABLE_ACCIDENT_REPORT+"("+TABLE_ACCIDENT_REPORT+ ")" +");" ;
	
	
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORT_VIDOES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_REPORT_VIDEOS + 
			"("+ ACCIDENT_REPORT_VIDOE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
				ACCIDENT_REPORT_VIDEO_ACCIDENT_REPORT_ID + " INTEGER, "+
			    ACCIDENT_REPORT_VIDEO_FILE_PATH + " TEXT , " +
			   "FOREIGN KEY("+ACCIDENT_REPORT_VIDEO_ACCIDENT_REPORT_ID+")" +" REFERENCES "+
			    TABLE_ACCIDENT_REPORT+"("+TABLE_ACCIDENT_REPORT+ ")" +");";
		
	
	
	/**
	 * Accident photos; insurance photos go in the separate accident_insurance_image table with the
	 * same column layout.
	 */
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORT_IMAGES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_REPORT_IMAGES + 
			"("+ ACCIDENT_REPORT_IMAGE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
				ACCIDENT_REPORT_IMAGE_ACCIDENT_REPORT_ID + " INTEGER, "+
			    ACCIDENT_REPORT_IMAGE_FILE_PATH+ " TEXT , " +
			    "FOREIGN KEY("+ACCIDENT_REPORT_IMAGE_ACCIDENT_REPORT_ID+")" +" REFERENCES "+
			    TABLE_ACCIDENT_REPORT+"("+TABLE_ACCIDENT_REPORT+ ")" +");" ;
	
	public static final String DATABASE_CREATE_TABLE_ACCIDENT_REPORT_INSURANCE_IMAGES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_ACCIDENT_INSURANCE_IMAGES + 
			"("+ ACCIDENT_REPORT_INSURANCE_IMAGE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT , " +
				ACCIDENT_REPORT_INSURANCE_IMAGE_ACCIDENT_REPORT_ID + " INTEGER , "+
			    ACCIDENT_REPORT_INSURANCE_IMAGE_FILE_PATH + " TEXT, "+
			    "FOREIGN KEY("+ACCIDENT_REPORT_INSURANCE_IMAGE_ACCIDENT_REPORT_ID+")" +" REFERENCES "+
			    TABLE_ACCIDENT_REPORT+"("+ TABLE_ACCIDENT_REPORT+ ")" +");" ;
	
	
	/**
	 * No UNIQUE constraint on the email, so duplicate user rows are possible.
	 */
	public static final String DATABASE_CREATE_TABLE_USER_INFO = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO + 
		"("+ USER_INFO_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			 USER_INFO_EMAIL+" TEXT, " +
			 USER_INFO_FIRST_NAME+" TEXT, "+
			 USER_INFO_LAST_NAME+" TEXT, "+
			 USER_INFO_FULLNAME+" TEXT, "+
			 USER_INFO_PHONE+ " TEXT, "+
			 USER_INFO_BIRTHDAY+ " TEXT);" ;
	
	/**
	 * Expands to a table whose user_info_address_user_id column is declared to reference
	 * user_info(_id).
	 */
	public static final String DATABASE_CREATE_TABLE_USER_INFO_ADDRESS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO_ADDRESS + 
			"("+ USER_INFO_ADDRESS_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 USER_INFO_ADDRESS_USER_ID +" INTEGER, " +
				 USER_INFO_ADDRESS1+" TEXT, "+
				 USER_INFO_ADDRESS2+" TEXT, "+
				 USER_INFO_ADDRESS_CITY+" TEXT, "+
				 USER_INFO_ADDRESS_LATITUDE+" REAL, "+
				 USER_INFO_ADDRESS_LONGITUDE+" REAL, "+
				 USER_INFO_ADDRESS_STATEABR+" TEXT, "+
				 USER_INFO_ADDRESS_ZIPCODE+" TEXT, "+
				 USER_INFO_ADDRESS_STATENAME+" TEXT, "+
				      "FOREIGN KEY("+USER_INFO_ADDRESS_USER_ID +")" +" REFERENCES "+
				      TABLE_USER_INFO+"("+ USER_INFO_ID+ ")" +");" ;
	
	/**
	 * Store coordinates use REAL, matching the address table.
	 */
	public static final String DATABASE_CREATE_TABLE_USER_INFO_STORE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO_STORE + 
			"("+ USER_INFO_STORE_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 USER_INFO_STORE_USER_ID +" INTEGER, " +
				 USER_INFO_STORE_LATITUDE+" REAL, "+
				 USER_INFO_STORE_TEMPLATE_ID+" INTEGER, "+
				 USER_INFO_STORE_LONGITUDE+" REAL, "+
				 USER_INFO_STORE_NAME+" TEXT, "+
				 USER_INFO_STORE_TYPE+" TEXT, "+
				 USER_INFO_STORE_NUMBER+" INTERGER, "+
				      "FOREIGN KEY("+USER_INFO_STORE_USER_ID +")" +" REFERENCES "+
				      TABLE_USER_INFO+"("+USER_INFO_ID+ ")" +");" ;
	
	/**
	 * Vehicle rows reference user_info(_id) through user_info_vihcles_user_id, which is spelled as
	 * it is here and must be used that way in queries.
	 */
	public static final String DATABASE_CREATE_TABLE_USER_INFO_VEHECLES = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO_VEHECLES + 
			"("+ USER_INFO_VEHECLES_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 USER_INFO_VEHECLES_USER_ID +" INTEGER, " +
				 USER_INFO_VEHECLES_IMAGEURL+" TEXT, "+
				 USER_INFO_VEHECLES_MAKEMODEL+" TEXT, "+
				 USER_INFO_VEHECLES_MILAGE+" TEXT, "+
				 USER_INFO_VEHECLES_NICNAME+" TEXT, "+
				 USER_INFO_VEHECLES_THUMBNAILURL+" TEXT, "+
				 USER_INFO_VEHECLES_VIN+" TEXT, "+
				      "FOREIGN KEY("+USER_INFO_VEHECLES_USER_ID +")" +" REFERENCES "+
				      TABLE_USER_INFO+"("+USER_INFO_ID+ ")" +");" ;
		
		
	/**
	 * Passing null as the cursor factory gives default cursors. Nothing is opened here; the file
	 * is opened, and onCreate or onUpgrade run, on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper runs this inside a transaction and records the version only after it
	 * returns, so if any statement throws, everything rolls back and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TABLE_DOCUMENTS_QUERY);
		db.execSQL(DATABASE_CREATE_TABLE_DOCUMENT_IMAGES_QUERY);
		db.execSQL(DATABASE_CREATE_TABLE_EMERGENCY_ALERT_QUERY);
		// Categories are created before options, whose FOREIGN KEY clause names the categories
		// table.
		db.execSQL(DATABASE_CREATE_TABLE_SIDE_MENU_CATEGORIES);
		db.execSQL(DATABASE_CREATE_TABLE_SIDE_MENU_OPTIONNS);
		// Each parent table is created just before its media tables.
		db.execSQL(DATABASE_CREATE_TABLE_ASK_MECHANIC);
		db.execSQL(DATABASE_CREATE_TABLE_ASK_MECHANIC_AUDIOS);
		db.execSQL(DATABASE_CREATE_TABLE_ASK_MECHANIC_VIDOES);
		db.execSQL(DATABASE_CREATE_TABLE_ASK_MECHANIC_IMAGES);
		// Both accident tables are created before the four accident media tables.
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORTS);
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORTS_NEW);
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORT_AUDIOS);
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORT_VIDOES);
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORT_IMAGES);
		db.execSQL(DATABASE_CREATE_TABLE_ACCIDENT_REPORT_INSURANCE_IMAGES);
		
		// user_info comes before the three tables whose FOREIGN KEY clauses name it.
		db.execSQL(DATABASE_CREATE_TABLE_USER_INFO);
		db.execSQL(DATABASE_CREATE_TABLE_USER_INFO_ADDRESS);
		db.execSQL(DATABASE_CREATE_TABLE_USER_INFO_STORE);
		db.execSQL(DATABASE_CREATE_TABLE_USER_INFO_VEHECLES);
        // Because every statement uses IF NOT EXISTS, onUpgrade can call this method on a file
        // that already holds most of these tables.
        db.execSQL(DATABASE_CREATE_TABLE_PRIVACY_POLICTY);
		
		
	}
	
	
	/**
	 * oldVersion and newVersion are not read, so every upgrade path does the same thing. Columns
	 * added to a CREATE statement above reach only tables that are dropped here or missing from
	 * the file, because IF NOT EXISTS skips tables that already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the side menu tables are rebuilt; the others are kept as they are
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SIDE_MENU_CATEGORY);
		// Any rows in both side menu tables are lost at this point.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SIDE_MENU_OPTION);
		
		// Recreates the two dropped tables empty and creates any table the older file lacked,
		// leaving existing tables as they were.
		onCreate(db);
	}
}
