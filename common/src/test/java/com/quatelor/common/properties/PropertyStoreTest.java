/*
 * Exercises the property stores made by PropertyStoreFactory against files in a JUnit temporary
 * directory, and reads the files back with java.util.Properties to see what was actually written.
 * The tests cover defaults being written on the first save, typed accessors of the Sunrise store
 * surviving a reread, and stores without a file rejecting writes with IllegalStateException.
 */
package com.quatelor.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyStoreTest {

	@TempDir
	File _tmp;

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	void projectStoreCreatesItsFileWithDefaultsOnFirstWrite() throws IOException {
		File file = new File(_tmp, "project/store.properties");
		IPropertyStore store = PropertyStoreFactory.createProjectPropertyStore(file, "a=1\nb=2\nbroken");
		// Defaults do not answer reads: "a" is null here even though the defaults text sets it to
		// 1.
		assertNull(store.getValue("a"));
		assertEquals("fallback", store.getValue("a", "fallback"));
		store.setValue("b", "own");
		Properties saved = load(file);
		assertEquals("1", saved.getProperty("a"));
		assertEquals("own", saved.getProperty("b"));
		// Only a and b are saved, so the "broken" line of the defaults text adds no entry.
		assertEquals(2, saved.size());
		assertEquals("own", store.getValue("b"));

		assertTrue(file.delete());
		// With the file deleted, setting b to the value it already holds writes nothing, so the
		// file stays missing; the changed value on the next line recreates it.
		store.setValue("b", "own");
		assertFalse(file.exists());
		store.setValue("b", "changed");
		// A fresh store with no defaults reads the recreated file.
		assertEquals("changed", PropertyStoreFactory.createProjectPropertyStore(file, null).getValue("b"));
	}

	@Test
	void sunriseStoreTypedAccess() throws IOException {
		File file = new File(_tmp, SunriseProjectPropertyConstants.PROJECT_CONFIG_PROPERTIES_FILE);
		SunriseProjectPropertyStore store = PropertyStoreFactory.createSunriseProjectPropertyStore(file);
		assertFalse(store.getExternalControlFlag());
		assertNull(store.getDefaultApplication());
		store.setDefaultApplication("app.Main");
		store.setIoGroupAppStart("group");
		store.setIoOutputStationError("out");
		store.setExternalControlFlag(true);

		SunriseProjectPropertyStore reread = PropertyStoreFactory.createSunriseProjectPropertyStore(file);
		assertTrue(reread.getExternalControlFlag());
		assertEquals("app.Main", reread.getDefaultApplication());
		assertEquals("group", reread.getIoGroupAppStart());
		assertEquals("out", reread.getIoOutputStationError());
		assertNull(reread.getIoGroupStationError());
	}

	@Test
	void storeWithoutFileRefusesWrites() throws IOException {
		SunriseProjectPropertyStore store = PropertyStoreFactory.createDefaultSunriseProjectPropertyStore();
		assertFalse(store.getExternalControlFlag());
		// Reads work without a file and return the default false, but setters throw.
		assertThrows(IllegalStateException.class, () -> store.setExternalControlFlag(true));
		assertThrows(IllegalStateException.class,
				() -> PropertyStoreFactory.createProjectPropertyStore(null, null).setValue("k", "v"));
	}
}
