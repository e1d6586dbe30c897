/*
 * Checks that the test application is a DalrivoApplication, then saves a purchase row to the Parse
 * server and reads it back. A random order id makes the query match only the row written by this
 * run, so exactly one result is expected, with its amount read back as 5.
 */
package com.dalrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrivo.database.TablePurchases;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DalrivoApplicationTest {

	@Test
	public void startsAndReachesTheStoreServer() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DalrivoApplication);
		String order = UUID.randomUUID().toString();
		TablePurchases purchase = new TablePurchases(true);
		purchase.addValue(TablePurchases.FACEBOOK_ID, "guest");
		purchase.addValue(TablePurchases.AMOUNT, 5);
		purchase.addValue(TablePurchases.GOOGLE_ORDER_ID, order);
		// saveDataToDb returns null when the row is not saved, so a non-null result means the save
		// succeeded.
		assertTrue(purchase.saveDataToDb() != null);

		List<ParseObject> found = new TablePurchases(true).makeQueryWhere(TablePurchases.GOOGLE_ORDER_ID, order);
		assertEquals(1, found.size());
		assertEquals(5, found.get(0).getInt(TablePurchases.AMOUNT));
	}
}
