/*
 * Parses a server reply with three modules and checks that only modules with the same subject
 * count as conflicting on screen.
 */
package com.evtetec.smarthome.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeviceEntityTest {

	/** Modules of one subject conflict on screen; a device's and a service's do not. */
	@Test
	public void onlyModulesOfOneSubjectConflict() throws Exception {
		// All three modules have module_type 1, so only subject tells them apart: door and lamp
		// have subject 1, and shop has subject 2.
		SeviceEntity entity = new SeviceEntity().parse(new JSONObject("{\"result\":0,\"module_list\":["
				+ "{\"module_code\":\"door\",\"module_action\":\"open\",\"module_type\":1,\"subject\":1},"
				+ "{\"module_code\":\"shop\",\"module_action\":\"buy\",\"module_type\":1,\"subject\":2},"
				+ "{\"module_code\":\"lamp\",\"module_action\":\"on\",\"module_type\":1,\"subject\":1}]}"));
		// The indexes assume moduleMetaList keeps the JSON order: 0 is door, 1 is shop and 2 is
		// lamp.
		SeviceEntity.ModuleMeta door = entity.moduleMetaList.get(0);
		assertFalse(door.isUIConflict(entity.moduleMetaList.get(1)));
		assertTrue(door.isUIConflict(entity.moduleMetaList.get(2)));
	}
}
