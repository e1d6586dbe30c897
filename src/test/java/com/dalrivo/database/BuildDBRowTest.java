/*
 * Tests the row builders' rules for which keys they accept, whether values can be overwritten, and
 * when a row counts as complete.
 */
package com.dalrivo.database;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildDBRowTest {

	@Test
	public void onlyListedKeysAreTakenAndAddValueNeverOverwrites() {
		TableDraws td = new TableDraws(false);
		// CREATED_AT cannot be added, and a null key is refused.
		assertFalse(td.addValue(TableDraws.CREATED_AT, 1));
		assertFalse(td.addValue(null, 1));
		// A null value is accepted for a listed key, and that key then counts as present, so a
		// second addValue fails.
		assertTrue(td.addValue(TableDraws.DOWNLOAD_COUNT, null));
		assertFalse(td.addValue(TableDraws.DOWNLOAD_COUNT, 2));
		// createOrChangeValue is the only call shown that can replace an existing value; the row
		// data stores it under "downloadCount".
		assertTrue(td.createOrChangeValue(TableDraws.DOWNLOAD_COUNT, 3));
		assertEquals(3, td.createRowData().getInt("downloadCount"));
		// the users table spells its name column "UserName", the draws table "username"
		assertFalse(new TableUsers(true).addValue(TableDraws.USERNAME, "a"));
		assertFalse(new TableUsersAndDraws(true).addValue("IsUploaded", true));
	}

	@Test
	public void aMandatoryRowSavesOnlyWithEveryField() throws Exception {
		TablePurchases tp = new TablePurchases(true);
		tp.addValue(TablePurchases.FACEBOOK_ID, "f");
		tp.addValue(TablePurchases.AMOUNT, 3);
		assertFalse(tp.isAllFieldsAreStored());
		// While a field is missing, saveDataToDb returns null instead of saving.
		assertNull(tp.saveDataToDb());
		// A field set to null still counts as stored for completeness.
		tp.addValue(TablePurchases.GOOGLE_ORDER_ID, null);
		assertTrue(tp.isAllFieldsAreStored());
		tp.removeValue(TablePurchases.AMOUNT);
		assertFalse(tp.isAllFieldsAreStored());
	}
}
