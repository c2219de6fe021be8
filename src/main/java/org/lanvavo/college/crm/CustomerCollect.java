/*
 * Base screen that gathers people to import as CRM customers and hands the lists to a subclass
 * through three abstract callbacks. With type 0 it reads the device phone book on a background
 * task, once READ_CONTACTS is granted, and then posts request 390 to learn which numbers are
 * already customers. With type 1 it pages through a server list with request 388, and keywords
 * turn that into a search. pbUsers and searchLists are shared between the background tasks, the
 * server callbacks and the subclass. The category field must be set to "person" or "company"
 * before any request, because each request path calls equals on it.
 */
package org.lanvavo.college.crm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public abstract class CustomerCollect extends BaseActivity{
	
	/**
	 * Turns display names into uppercase pinyin strings that are stored on each phone-book
	 * Customer for sorting.
	 */
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Main result list: phone-book contacts for type 0, or server pages for type 1, where a
	 * "fresh" response clears it and "loadmore" appends.
	 */
	private ArrayList<Customer> pbUsers = new ArrayList<Customer>();
	/**
	 * Receives a copy of pbUsers each time the phone-book read reaches another multiple of 20
	 * contacts.
	 */
	private ArrayList<Customer> tempUsers = new ArrayList<Customer>();
	/**
	 * Holds local filter hits from startSearchContent and, for server searches, the pages returned
	 * with keywords.
	 */
	private ArrayList<Customer> searchLists = new ArrayList<Customer>();

	/**
	 * Page number for the plain server list: the fresh request sends 0, and loadMoreData
	 * increments it before sending, so the first load-more asks for page 1.
	 */
	private int page = 0;
	/**
	 * Separate page counter used by loadMoreData while searchKey is non-empty.
	 */
	private int pageSearch = 0 ;
	private int pagesize = 20;
	/**
	 * 0 selects the phone book and 1 the server list; set by getListData and read again by
	 * startSearchContent.
	 */
	private int type;
	private String searchKey;
	private Group company ;
	protected String category;
	private AlertDialog dlg;
	/**
	 * Set when permission is denied or the phone book gives no rows; it stops getPhoneContactsTask
	 * from reading contacts.
	 */
	private boolean nocontacts;
	
	/**
	 * The company used for later requests is looked up from the local group store by the current
	 * user's id rather than taken from the argument. A type other than 0 or 1 starts nothing.
	 */
	protected void getListData(int type,Group company) {
		this.company = GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId());
		this.type = type;
		if(type == 0){
			getLocalPhoneList();
		}else if(type == 1){
			getDingCustomerList("","fresh",page);
		}
	}

	/**
	 * Asks the server which phone-book numbers are already customers; the reply is read by
	 * createPhoneContactsTask, and a failure still reports the current list.
	 */
	private void getCustomersList(){

		String url ;
		if(category.equals("person")){
			url = addCRMWebService("personal/customer/mobile_lists");
		}else{
			url = addCRMWebService("enterprise/customer/mobile_lists");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		// Only the company variant is scoped by company_id; for any other category the user id
		// alone identifies the data.
		if(category.equals("company")){
			params.put("company_id", company.getGroup_id());
		}
		params.put("httptype", "crm");
		params = BaseUtil.setCrmSignCommonData(mContext, params);

		// Request ids route the callbacks below: 388 is the list or search, 390 this number check,
		// and 435 the batch add.
		HttpRequest request = new HttpRequest(390, url, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Only the number check needs a completion step here; the other ids finish in
		// callBackForServerData.
		switch (request.getId()) {
		case 390:
			getPhoneContactsDone();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// On a failed number check or add, the subclass still receives pbUsers so the screen is
		// not left waiting.
		if(request.getId() == 390){
			getPhoneContactsDone();
		}else if(request.getId() == 389){
			getPhoneContactsDone();
		}
		
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		// Dispatches raw response text by request id; 389 and 435 share the same success or
		// message handling.
		switch (request.getId()) {
		case 388:
			doWhenGetDingFriendsFinish(request,data);
			break;
		case 390:
			// Marking customers walks the whole pbUsers list for every returned number, so it runs
			// on a background task.
			new createPhoneContactsTask().execute(data);
			break;
		case 389:
		case 435:
			try {
				JSONObject result = new JSONObject(data);
				// An errcode of 0 counts as success; otherwise the server's msg is shown, and a
				// reply with neither key does nothing visible.
				if(result.has("errcode") && result.getInt("errcode") == 0){
					addCustomerSuccess();
				}else if(result.has("msg")){
					ToastUtils.showLongToast(this, result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	
	/**
	 * A request counts as a search when it carried a keywords parameter. Its "fresh" or "loadmore"
	 * description decides whether the target list is cleared first. For example, a fresh plain
	 * page of 3 entries in which one entry's dingding_id equals the current user's id leaves 2
	 * entries in pbUsers. A parse error stops the loop but keeps the entries already added, and
	 * the completion callback still runs.
	 */
	private void doWhenGetDingFriendsFinish(HttpRequest request,String data){
		boolean isSearch = !isNull(request.getParams().get("keywords"));
		if(!isSearch){
			if(request.getDescription().equals("fresh")){
				pbUsers.clear();
			}
		}else{
			if(request.getDescription().equals("fresh")){
				searchLists.clear();
			}
		}
		try {
			JSONArray array = new JSONObject(data).getJSONArray("data");
			for(int i = 0 ; i < array.length() ; i++){
				JSONObject json = array.getJSONObject(i);
				Customer meta = new Customer(json);
				// Leaves the signed-in user out of their own import list.
				if(meta.getUid() != null && meta.getUid().equals(getCurrentUser().getId())){
					continue;
				}
				if(!isSearch){
					pbUsers.add(meta);
				}else{
					searchLists.add(meta);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RequestException e) {
			e.printStackTrace();
		}
		if(!isSearch){
			getPhoneContactsDone();
		}else{
			doWhenSearchCompelete(searchLists);
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 100 matches the request made in getLocalPhoneList. A denial skips both the
		// phone-book read and the server number check and reports the list as complete.
		if(requestCode == 100){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				new getPhoneContactsTask().execute();
			}else{
				nocontacts = true;
				getPhoneContactsDone();
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Runs on the background thread of getPhoneContactsTask. Each phone-book row is one number,
	 * and the rows come sorted by the localized sort key. Consecutive rows of the same contact are
	 * merged into one Customer. If the query throws, cursor stays null and the code treats the
	 * device as having no contacts.
	 */
	private void getThisPhoneContacts(){
		String[] map = new String[]{ 
				"_id",
				"display_name",
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		Cursor cursor = null;
		String contactId = null;
		ContentResolver cr = mContext.getContentResolver();
		try{
			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
					"sort_key COLLATE LOCALIZED asc");
		}catch (Exception e) {

		}

		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst(); 
			do { 
				// 获取联系人的电话号码 
				String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				if(!isNull(phoneNumber)){
					// Normalizes the number: "+86 138-0000-0000" becomes "13800000000", since the
					// +86 prefix, spaces and hyphens are removed.
					if(phoneNumber.startsWith("+86")){
						phoneNumber = phoneNumber.substring(3);
					}
					phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
					String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					if(!isNull(userName)){
						// Commas and pipes are removed from the display name before it is stored.
						userName = userName.replace(",", "").replace("|", "");
						String userNamePY = phoneNumber +"|"+userName;
						userNamePY = characterParser.getSelling(userName).toUpperCase();
						String sortString = userNamePY.substring(0, 1);
						char firstChar = sortString.charAt(0);  
						// A pinyin that does not start with A to Z gets a "~" prefix; for example
						// "3M" becomes "~3M". Since '~' comes after 'Z' in ASCII, such names sort
						// after the lettered ones.
						if(!((firstChar >= 'A' && firstChar <= 'Z'))){
							userNamePY = "~" +userNamePY;
						}
						boolean isOne = false;
						Customer meta;
						// Only the last added Customer is compared, so rows of one contact merge
						// only when they are adjacent in the cursor. The first number seen stays
						// phone_mobile, and later numbers only join allphone.
						if(!pbUsers.isEmpty() && contactId.equals(pbUsers.get(pbUsers.size()-1).getContactid())){
							isOne = true;
							meta = pbUsers.get(pbUsers.size()-1);
						}else{
							// A new contact costs four more queries, for email, postal address,
							// organization and birthday events; avatar, uid and device name start
							// empty and isCustomer starts false.
							meta = new Customer(phoneNumber , userName, "", "", userNamePY, "", false);
							meta.setContactid(contactId);
							// 获取联系人的Email
							meta.setEmail(getContactsEmail(cr, contactId));
							meta.setAddress(getContactsAddress(cr, contactId));
							String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
							String[] orgWhereParams = new String[]{contactId,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
							Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,
									null, orgWhere, orgWhereParams, null);
							// Only the first organization row supplies company and job title.
							if (orgCur.moveToFirst()) {
								String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
								String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
								meta.setCompany(company);
								meta.setJob(title);
							}
							orgCur.close();
							// 获取联系人的生日
							String  birWhere =  ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
							String[] birWhereParams =  new String[] {
									contactId,
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
							};
							Cursor birCursor = cr.query(
									ContactsContract.Data.CONTENT_URI, 
									null, 
									birWhere, 
									birWhereParams, 
									null);
							while (birCursor.moveToNext()) {
								int birType = birCursor.getInt(birCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
								// Other event types are skipped; if several birthday rows exist,
								// the last one read is kept.
								if(birType ==  ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
									String birStr = birCursor
											.getString(birCursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
									meta.setBirthday(birStr);


								}
							}
							birCursor.close();
						}
						// Runs for new and merged contacts alike, so allphone lists every number
						// of the contact, including the first.
						meta.addPhone(phoneNumber);
						if(!isOne){
							pbUsers.add(meta);
							// Every 20th new contact, a copy is posted to the UI thread with
							// isCompelet false so the list can show while the read continues. The
							// copy gives the UI a list the background thread no longer changes.
							if(pbUsers.size() % 20 == 0){
								final ArrayList<Customer> snapshot = new ArrayList<Customer>(pbUsers);
								tempUsers = snapshot;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										doWhenDataCompelet(snapshot,false);
									}
								});
							}
						}
					}
				}
			} while (cursor.moveToNext()); 
			cursor.close();
		}else{
			nocontacts = true;
		}




	}
	
	/**
	 * Copies the number from the cursor's current row into allPhones only when the row's mimetype
	 * is a phone and its type is one of the listed kinds; any other type, such as a custom label,
	 * is skipped.
	 */
	private void getContactsAllPhones(Cursor cursor,String type,ArrayList<String> allPhones){
		
		if ( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type) ) {    
				int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				switch (phoneType) {    
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
						allPhones.add(cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
						break;
                    default:
					break;
				}
			}
		}
	/**
	 * When the permission is missing, the read is deferred until onRequestPermissionsResult
	 * receives code 100.
	 */
	private void getLocalPhoneList(){
		if (ContextCompat.checkSelfPermission(CustomerCollect.this,
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(CustomerCollect.this,new String[]{Manifest.permission.READ_CONTACTS},100);
		}else{
			new getPhoneContactsTask().execute();
		}
	}
	
	/**
	 * An empty searchKey advances the plain-list page, and a non-empty one advances the search
	 * page. Both send "loadmore", so the results are appended rather than replacing the list.
	 */
	protected void loadMoreData(){
		if(isNull(searchKey)){
			page += 1;
			getDingCustomerList(searchKey,"loadmore", page);
		}else{
			pageSearch += 1;
			getDingCustomerList(searchKey,"loadmore", pageSearch);
		}
	}
	
	/**
	 * The tag becomes the request description, which doWhenGetDingFriendsFinish reads to decide
	 * whether to clear a list. A server search is sent only when keywords are non-empty, as from
	 * loadMoreData after startSearchContent has set searchKey.
	 */
	private void getDingCustomerList(String keywords,String tag,int page){
		String url;
		url = getWebUrlPath(keywords);
		url = addCRMWebService(url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		if(category.equals("company")){
			params.put("company_id", company.getGroup_id());
		}
		// Both the plain list and a search are paged; only a search sends keywords.
		if(!isNull(keywords)){
			params.put("keywords", keywords);
		}
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(pagesize));
		params.put("httptype", "crm");
		params = BaseUtil.setCrmSignCommonData(mContext, params);

		HttpRequest request = new HttpRequest(388, url, params,tag) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@NonNull
	private String getWebUrlPath(String keywords) {
		String url;
		if(isNull(keywords)){
			if(category.equals("company")){
				url = "enterprise/customer/dingding";
			}else{
				url = "personal/customer/dingding";
			}
		}else{
			if(category.equals("company")){
				url = "enterprise/customer/search";
			}else{
				url = "personal/customer/search";
			}
		}
		return url;
	}
	
	/**
	 * Reports pbUsers as the final list with isCompelet true.
	 */
	private void getPhoneContactsDone() {
		doWhenDataCompelet(pbUsers,true);
	}

	/**
	 * Reads the phone book off the UI thread, then sends the server number check from
	 * onPostExecute on the UI thread. The check is sent even when nocontacts is already set.
	 */
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if(!nocontacts){
				getThisPhoneContacts();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getCustomersList();
		}
	}
	
	/**
	 * The response's data array holds phone strings. Each Customer whose primary phone_mobile
	 * equals one of them is marked as a customer; numbers that are only in allphone are not
	 * compared. For example, a data array of ["13800000000"] flags every contact whose first
	 * number is 13800000000.
	 */
	private class createPhoneContactsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				JSONObject json = new JSONObject(params[0]);
				JSONArray array = json.getJSONArray("data");
				for(int i = 0 ; i < array.length() ; i ++){
					String s = array.getString(i);
					for(Customer m:pbUsers){
						if(m.getPhone_mobile().equals(s)){
							m.setCustomer(true);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getPhoneContactsDone();
		}
	}
	
	/**
	 * isCompelet is false for the 20-contact progress batches and true for the final list.
	 */
	protected abstract void doWhenDataCompelet(ArrayList<Customer> temp,boolean isCompelet);
	protected abstract void doWhenSearchCompelete(ArrayList<Customer> temp);
	
	/**
	 * Filters the already loaded pbUsers locally, and an empty search changes nothing and sends no
	 * callback. Type 0 removes spaces from the query before the number match, so "138 0000"
	 * matches 13800001234. Type 1 compares the raw query, so the same query does not match there.
	 * Name matching uses the raw query and is case-sensitive in both.
	 */
	protected void startSearchContent(String search){
		searchKey = search;
		if(type == 0){
			if(!search.isEmpty()){
				searchLists.clear();
				for(Customer m:pbUsers){
					if(m.getPhone_mobile().contains(search.trim().replace(" ", "")) || m.getPhone_nickname().contains(search)){
						searchLists.add(m);
					}
				}
				doWhenSearchCompelete(searchLists);
			}
		}else if(type == 1){
			if(!search.isEmpty()){
				searchLists.clear();
				for(Customer m : pbUsers){
					if(m.getPhone_mobile().contains(search) || m.getPhone_nickname().contains(search)){
						searchLists.add(m);
					}
				}
				doWhenSearchCompelete(searchLists);
			}
		}
	}
	
	@NonNull
	private ArrayList<String> getContactsEmail(ContentResolver cr,String contactsId){
		ArrayList<String> emails = new ArrayList<String>();
		Cursor emailCur = cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactsId, 
				null, null);
		while (emailCur.moveToNext()) {
			String email = emailCur.getString(
					emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			emails.add(email);
		}
		emailCur.close();
		return emails;
	}
	
	/**
	 * Returns the formatted address of the last postal row read, or "" when the contact has none.
	 */
	private String getContactsAddress(ContentResolver cr,String contactsId){
		String address = "";
		Cursor addCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, 
				null,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactsId, 
				null, null);
		while(addCur.moveToNext()){
			address = addCur.getString(addCur.getColumnIndex(
					ContactsContract.CommonDataKinds.StructuredPostal.DATA));
		}
		addCur.close();
		return address;
	}
	
	/**
	 * Sends the chosen people as a JSON array of name and mobile pairs with request 435; an empty
	 * list sends "[]". department_id is added only for the company category when a group is given,
	 * and a reply with errcode 0 leads to addCustomerSuccess.
	 */
	protected void doWhenAddBtnClick(List<Customer> list,Group group){
		JSONArray array = new JSONArray();
		for(Customer customer:list){
			JSONObject json = new JSONObject();
			try {
				json.put("name", customer.getPhone_nickname());
				json.put("mobile", customer.getPhone_mobile());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}
		String url;
		if(category.equals("company")){
			url = "enterprise/customer/batch_add";
		}else {
			url = "personal/customer/batch_add";
		}
		url = addCRMWebService(url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		if(category.equals("company")){
			params.put("company_id", company.getGroup_id());
			if(group != null){
				params.put("department_id", group.getGroup_id());
			}
		}
		params.put("customers", array.toString());
		params.put("httptype", "crm");
		params = BaseUtil.setCrmSignCommonData(mContext, params);

		HttpRequest request = new HttpRequest(435, url, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		};
		getDataFromServer(request);
	}
	
	protected abstract void addCustomerSuccess();
	
	/**
	 * Shows an undimmed dialog that an outside touch cannot close, then after 2500 ms the runnable
	 * dismisses it and moves on.
	 */
	protected void success_dialog(String msg){
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.getWindow().setDimAmount(0f);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_add_success);
		TextView txt = (TextView) window.findViewById(R.id.title);
		txt.setText(msg);
		mHandler.postDelayed(runnable, 2500);
	}
	
	/**
	 * Created with the activity, so the delayed runnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			dlg.dismiss();
			doWhenAddSuccess();
		}
	};
	
	/**
	 * Passes the count_before extra, 1 when absent, to BaseUtil.CloseCountActivities, then opens
	 * CRMActivity with the title for the current category; any category other than "company" or
	 * "person" opens nothing.
	 */
	private void doWhenAddSuccess(){
		BaseUtil.CloseCountActivities(String.valueOf(getIntent().getIntExtra("count_before", 1)));
		if(category != null && "company".equals(category)){
			CRMActivity.startAction(mContext,null, mContext.getResources().getString(R.string.customer_company),"1","2","company");
		}
		if(category != null && "person".equals(category)){
			CRMActivity.startAction(mContext,null, mContext.getResources().getString(R.string.customer_mine),"1","2","person");
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending success runnable so it cannot dismiss the dialog or start a screen after
		// the activity is destroyed.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
}
