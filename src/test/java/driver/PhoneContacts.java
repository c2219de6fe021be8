/*
 * Serves contacts from one static list shared by every provider instance: tests seed it with
 * add(), the app's queries read it back as rows, and the app's inserts grow it. A person's 1-based
 * position in the list is the id answered for them, so calling clear() at a test's start makes ids
 * begin at 1 again. A raw-contact insert must come before the Data inserts that name it by that
 * id.
 */
package driver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (the device's part; Robolectric has none): the people the person
 * keeps in his phone, each one raw contact with one number, answered to queries of phone numbers and raw contacts.
 */
public class PhoneContacts extends ContentProvider {
	/**
	 * Each entry is {name, number}; its index plus one is the id every query reports for it.
	 */
	private static final List<String[]> people = new ArrayList<>();

	/** A phone with no contacts (a test's own start). */
	public static void clear() {
		people.clear();
	}

	/** The person has NAME with PHONE in his phone; the provider is (again) registered for the running app. */
	public static void add(String name, String phone) {
		people.add(new String[] {name, phone});
		// Registering under the contacts authority makes the app's ContactsContract calls reach
		// this class.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Raw-contact queries list everyone; phone-number queries may be narrowed to one id by
		// their first argument.
		boolean raw = uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString());
		if (projection == null) { // all the columns the app reads of a number
			projection = new String[] {"_id", ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
		}
		// With no projection asked for, the cursor has _id, contact id, display name and number
		// columns.
		MatrixCursor c = new MatrixCursor(projection);
		// Any other contacts table gets an empty cursor that still has the requested columns.
		if (!raw && !uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
			return c; // no mail, address, company or birthday is kept
		}
		for (int i = 0; i < people.size(); i++) {
			String id = String.valueOf(i + 1);
			// A phone query with arguments keeps only the person whose id equals args[0]: args
			// {"2"} returns just the second person added.
			if (!raw && args != null && args.length > 0 && !args[0].equals(id)) {
				continue; // a query of one raw contact's numbers
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				// Name and number columns take the person's values, a column ending in "version"
				// reads "1", and every other column, ids included, holds the person's id.
				row[k] = col.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? people.get(i)[0]
						: col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? people.get(i)[1]
						: col.endsWith("version") ? "1" : id;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// the app adds a person as a raw contact, then its name and its number (Data rows naming the raw contact)
		if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
			people.add(new String[] {"", ""});
			// A new raw contact starts blank, and the returned URI ends in its id, the new list
			// size: after two people it ends in /3.
			return Uri.withAppendedPath(uri, String.valueOf(people.size()));
		}
		// Data rows find their person by RAW_CONTACT_ID minus one; an id beyond the list makes
		// get() throw IndexOutOfBoundsException.
		String[] person = people.get(values.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID) - 1);
		// A phone MIME type sets the number, and any other MIME type is taken as the name.
		if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			person[1] = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
		} else {
			person[0] = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
		}
		return Uri.withAppendedPath(uri, String.valueOf(people.size()));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
