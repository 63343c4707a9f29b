/*
 * Searches the declared fields of the LocationManager instance by reflection for a value whose
 * first directly implemented interface has a given name. It reports the field name, the value's
 * class name and whether the value is a dynamic Proxy. Failures come back as LocationResult errors
 * with negative codes instead of exceptions.
 */
package app.util;

import android.content.Context;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class LocationListenerFinder {

	/**
	 * Anything thrown during the search, such as by setAccessible, becomes code -100 carrying the
	 * exception.
	 */
	public static LocationResult findLocationListener(Context context, String listenerInterface) {
		LocationResult locationResult;
		try {
			locationResult = searchLocationListener(context, listenerInterface);
		} catch (Throwable e) {
			locationResult = LocationResult.error(-100, e);
		}
		return locationResult;
	}

	// Finds the first field of the location manager whose value's first interface has the given name.
	private static LocationResult searchLocationListener(Context context, String listenerInterface) {
		Object value = null;
		LocationManager locationManager;
		try {
			// A service that is not a LocationManager fails the cast and gives -11.
			locationManager = (LocationManager) context.getSystemService((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));
			if (locationManager == null) {
				return LocationResult.error(-10);
			}
		} catch (Throwable e) {
			return LocationResult.error(-11);
		}

		Class clazz = locationManager.getClass();
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null) {
			return LocationResult.error(-20);
		}
		Field targetField = null;
		for (Field field : fields) {
			targetField = field;
			field.setAccessible(true);
			try {
				value = field.get(locationManager);
			} catch (IllegalAccessException e) {
				return LocationResult.error(-21);
			}
			if (value != null && !(value instanceof String)) {
				Class valueCls = value.getClass();
				Class[] valueInterfaces = valueCls.getInterfaces();
				if (valueInterfaces != null
						&& valueInterfaces.length != 0
						&& listenerInterface.equals(valueInterfaces[0].getName())) {
					break;
				}
			}
			// Clearing value on each miss means a non-null value after the loop can only come from
			// the break, with targetField on the matching field.
			value = null;
		}

		if (value != null) {
			return new LocationResult(
					(value instanceof Proxy) ? 1 : 0,
					targetField.getName(),
					value.getClass().getName()
			);
		}

		return LocationResult.error(-22);
	}
}
