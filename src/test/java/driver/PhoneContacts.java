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
	private static final List<String[]> people = new ArrayList<>();

	/** The person has NAME with PHONE in his phone; the provider is (again) registered for the running app. */
	public static void add(String name, String phone) {
		people.add(new String[] {name, phone});
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		boolean raw = uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString());
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < people.size(); i++) {
			String id = String.valueOf(i + 1);
			if (!raw && args != null && args.length > 0 && !args[0].equals(id)) {
				continue; // a query of one raw contact's numbers
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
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
		return null;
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
