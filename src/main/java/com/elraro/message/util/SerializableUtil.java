/*
 * Turns a String-to-String HashMap into bytes with Java object serialization and back; deseralize
 * reads the format serialize writes.
 */
package com.elraro.message.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * @hide
 *
 */
public class SerializableUtil {

	public static byte[] serialize(HashMap<String, String> in) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = null;
			try {
				objectOutputStream = new ObjectOutputStream(
						byteArrayOutputStream);
				objectOutputStream.writeObject(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					// Closing the object stream flushes its buffered data into the byte array
					// stream, whose close does nothing, so toByteArray, called after both closes,
					// gets the whole map.
					byteArrayOutputStream.close();
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return byteArrayOutputStream.toByteArray();
		
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> deseralize(byte[] out) {
		HashMap<String, String> outMap = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					out);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteArrayInputStream);
			outMap = (HashMap<String, String>) objectInputStream.readObject();
			byteArrayInputStream.close();
			objectInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return outMap;
	}
}
