/*
 * Serializes PropertyMap records to and from Storage by id in a tagged binary format: a short
 * kind, then per entry a nonzero short key, a one-byte type code and the value, ended by a zero
 * short. Positive codes are scalars, String and byte arrays, and negative codes are arrays of the
 * same kinds. writeRecord and readRecord open the record stream, delegate to writeRecordTo and
 * parseRecord, and close it. readHeader instead returns a stream left open past a fixed-length
 * header.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public final class StateStore {
	/**
	 * Fixed negative record ids for use with the id-based methods.
	 */
	public static final Integer
	MAIN_RECORD = new Integer(-1),
	ROOT_COMPONENT = new Integer(-2),
	PROGRESS_RECORD = new Integer(-3),
	PLATFORM_RECORD = new Integer(-4);

	private Storage storage;

	public StateStore(Storage storage) {
		this.storage = storage;
	}

	public final Storage getStorage() {
		return storage;
	}

	public final void closeStorage() throws IOException {
		storage.close();
	}

	/**
	 * Returns null when storage has no input for the id. The stream is closed in finally, and any
	 * throwable, checked ones included, is rethrown unchecked.
	 */
	public final PropertyMap readRecord(Integer id) {
		try {
			InputStream inputStream = null;
			try {
				if ((inputStream = storage.openRecordInput(id)) != null) {
					return parseRecord(new DataInputStream(inputStream));
				}
				return null;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public final PropertyMap parseRecord(DataInputStream in) throws IOException {
		// The leading short becomes the map's kind, matching what writeRecordTo writes first.
		PropertyMap item = new PropertyMap(in.readShort());
		short key;
		// Key 0 is the terminator, so an entry stored under key 0 would end parsing early.
		while ((key = in.readShort()) != 0) {
			Object value = null;
			int type = in.readByte();
			switch (type) {
			case 1:
				value = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
				break;

			case 2:
				value = new Byte(in.readByte());
				break;

			case 3:
				value = new Short(in.readShort());
				break;

			case 4:
				value = new Integer(in.readInt());
				break;

			case 5:
				value = new Long(in.readLong());
				break;

			case 6:
				value = new Float(in.readFloat());
				break;

			case 7:
				value = new Double(in.readDouble());
				break;

			case 8:
				value = in.readUTF();
				break;

			case 9:
				byte bytes[] = new byte[in.readInt()];
				in.readFully(bytes);
				value = bytes;
				break;

			// Code 10 reads the same way as code 4, and -10 the same as -4; writeValue emits
			// neither 10 nor -10.
			case 10:
				value = new Integer(in.readInt());
				break;

			case -1:
				value = new Boolean[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Boolean[]) value)[i] = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
				}
				break;

			case -2:
				value = new Byte[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Byte[]) value)[i] = new Byte(in.readByte());
				}
				break;

			case -3:
				value = new Short[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Short[]) value)[i] = new Short(in.readShort());
				}
				break;

			case -4:
				value = new Integer[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Integer[]) value)[i] = new Integer(in.readInt());
				}
				break;

			case -5:
				value = new Long[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Long[]) value)[i] = new Long(in.readLong());
				}
				break;

			case -6:
				value = new Float[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Float[]) value)[i] = new Float(in.readFloat());
				}
				break;

			case -7:
				value = new Double[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Double[]) value)[i] = new Double(in.readDouble());
				}
				break;

			case -8:
				value = new String[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((String[]) value)[i] = in.readUTF();
				}
				break;

			case -9:
				value = new byte[in.readInt()][];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((byte[][]) value)[i] = new byte[in.readInt()];
					in.readFully(((byte[][]) value)[i]);
				}
				break;

			case -10:
				value = new Integer[in.readInt()];
				for (int i = 0; i < ((Object[]) value).length; i++) {
					((Integer[]) value)[i] = new Integer(in.readInt());
				}
				break;

			// For an unknown code nothing more is read for that field, and null is stored under
			// its key.
			default:
				Nemo.log.log("Unknown type: " + type, Logger.ERROR);
			}
			item.setValue(key, value);
		}

		return item;
	}

	public final void writeRecord(Integer id, PropertyMap spec) throws IOException {
		OutputStream out = null;
		try {
			out = storage.openRecordOutput(id);
			writeRecordTo(out, spec);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * For example, a map of kind 7 holding key 3 mapped to Boolean.TRUE is written as 00 07, 00
	 * 03, 01, 01, 00 00.
	 */
	public final void writeRecordTo(OutputStream out, PropertyMap spec) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeShort(spec.kind);

		for (Enumeration keys = spec.keys(); keys.hasMoreElements();) {
			Short key = (Short) keys.nextElement();
			Object value = spec.get(key);
			dataOut.writeShort(key.shortValue());
			writeValue(value, dataOut);
		}

		dataOut.writeShort(0);
	}

	/**
	 * Each value is written as a type code followed by its payload; arrays carry an int length
	 * before their elements.
	 */
	private static void writeValue(Object value, DataOutputStream out) throws IOException {
		if (value instanceof Boolean) {
			out.writeByte(1);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Byte) {
			out.writeByte(2);
			out.writeByte(((Byte) value).byteValue());
		} else if (value instanceof Short) {
			out.writeByte(3);
			out.writeShort(((Short) value).shortValue());
		} else if (value instanceof Integer) {
			out.writeByte(4);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Long) {
			out.writeByte(5);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Float) {
			out.writeByte(6);
			out.writeFloat(((Float) value).floatValue());
		} else if (value instanceof Double) {
			out.writeByte(7);
			out.writeDouble(((Double) value).doubleValue());
		} else if (value instanceof String) {
			out.writeByte(8);
			out.writeUTF((String) value);
		} else if (value instanceof Boolean[]) {
			out.writeByte(-1);
			out.writeInt(((Boolean[]) value).length);
			for (int i = 0; i < ((Boolean[]) value).length; i++) {
				out.writeBoolean(((Boolean[]) value)[i].booleanValue());
			}

		} else if (value instanceof Byte[]) {
			out.writeByte(-2);
			out.writeInt(((Byte[]) value).length);
			for (int i = 0; i < ((Byte[]) value).length; i++) {
				out.writeByte(((Byte[]) value)[i].byteValue());
			}

		} else if (value instanceof Short[]) {
			out.writeByte(-3);
			out.writeInt(((Short[]) value).length);
			for (int i = 0; i < ((Short[]) value).length; i++) {
				out.writeShort(((Short[]) value)[i].shortValue());
			}

		} else if (value instanceof int[]) {
			out.writeByte(-4);
			out.writeInt(((int[]) value).length);
			for (int i = 0; i < ((int[]) value).length; i++) {
				out.writeInt(((int[]) value)[i]);
			}

		} else if (value instanceof Integer[]) {
			out.writeByte(-4);
			out.writeInt(((Integer[]) value).length);
			for (int i = 0; i < ((Integer[]) value).length; i++) {
				out.writeInt(((Integer[]) value)[i].intValue());
			}

		} else if (value instanceof Long[]) {
			out.writeByte(-5);
			out.writeInt(((Long[]) value).length);
			for (int i = 0; i < ((Long[]) value).length; i++) {
				out.writeLong(((Long[]) value)[i].longValue());
			}

		} else if (value instanceof Float[]) {
			out.writeByte(-6);
			out.writeInt(((Float[]) value).length);
			for (int i = 0; i < ((Float[]) value).length; i++) {
				out.writeFloat(((Float[]) value)[i].floatValue());
			}

		} else if (value instanceof Double[]) {
			out.writeByte(-7);
			out.writeInt(((Double[]) value).length);
			for (int i = 0; i < ((Double[]) value).length; i++) {
				out.writeDouble(((Double[]) value)[i].doubleValue());
			}

		} else if (value instanceof String[]) {
			out.writeByte(-8);
			out.writeInt(((String[]) value).length);
			for (int i = 0; i < ((String[]) value).length; i++) {
				out.writeUTF(((String[]) value)[i]);
			}

		} else if (value instanceof byte[]) {
			out.writeByte(9);
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);

		} else if (value instanceof byte[][]) {
			out.writeByte(-9);
			out.writeInt(((byte[][]) value).length);
			for (int i = 0; i < ((byte[][]) value).length; i++) {
				out.writeInt(((byte[][]) value)[i].length);
				out.write(((byte[][]) value)[i]);
			}

		} else {
			// Any other type aborts the write, leaving whatever entries were already written on
			// the stream.
			throw new IOException("Unsupported type: " + value.getClass());
		}
	}

	public final StreamEntry readHeader(Integer id) throws IOException {
		InputStream in;
		if ((in = storage.openRecordInput(id)) != null) {
			DataInputStream dataIn = new DataInputStream(in);
			// Skips 5 bytes, a UTF string and 3 bytes, reads an int size, then skips 7 more bytes.
			// The stream is handed back open in the StreamEntry, and the caller must close it.
			dataIn.skip(5L);
			dataIn.readUTF();
			dataIn.skip(3L);
			int size = dataIn.readInt();
			dataIn.skip(7L);
			return new StreamEntry(size, in);
		} else {
			return null;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
