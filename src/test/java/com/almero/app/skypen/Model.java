package com.almero.app.skypen;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device's model, as Build.MODEL reports it to SkyPenFeature.setModelFeature when the app
 * starts. The switches and paths the app sets from it are static: when the test ends, the fields
 * of SkyPenFeature and SkyPenConst are put back as they were before it.
 */
public final class Model extends ExternalResource {

	private final Map<Field, Object> mSaved = new HashMap<>();

	public void set(String model) {
		ShadowBuild.setModel(model);
	}

	@Override
	protected void before() throws IllegalAccessException {
		for (Class<?> type : new Class<?>[] {SkyPenFeature.class, SkyPenConst.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					mSaved.put(field, field.get(null));
				}
			}
		}
	}

	@Override
	protected void after() {
		try {
			for (Map.Entry<Field, Object> saved : mSaved.entrySet()) {
				saved.getKey().set(null, saved.getValue());
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
