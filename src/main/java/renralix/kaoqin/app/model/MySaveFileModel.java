/*
 * Saves a model's Element fields as the JSON text of toObject into a file in the app's data
 * folder, and loads them back through setJson. The file is named after the runtime class's full
 * name, so each subclass keeps its own file in each id folder. getInfoFromFile leaves fields
 * untouched when the file is missing or unreadable.
 */
package renralix.kaoqin.app.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MySaveFileModel extends Model {

	private static final long serialVersionUID = -4045062594846858378L;
	
	/**
	 * Builds a path in the app's data folder (dataDir), e.g. wangcaiId "7", userId null gives
	 * dataDir + "/wangcaiId_7/". A null id leaves its level out.
	 */
	private String getFoldPath(Context mContext,String wangcaiId,String userId){
		String ret = mContext.getApplicationInfo().dataDir + "/";
			if (wangcaiId != null) {
				ret += "wangcaiId_" + wangcaiId + "/";
			}
			if (userId != null) {
				ret += "userId_" + userId + "/";
			}
		return ret;
	}
	
	protected void getInfoFromFile(Context mContext,String wangcaiId,String userId) {
		String foldName = getFoldPath(mContext, wangcaiId, userId);
		String fileName = getClass().getName();
		String json = readFile(foldName, fileName);
		if (json != null) {
			setJson(json);
		}
	}

	protected void saveInfoToFile(Context mContext,String wangcaiId,String userId) {
		String foldName = getFoldPath(mContext, wangcaiId, userId);
		String fileName = getClass().getName();
		String save = toObject().toString();
		writeFile(foldName, fileName, save);
	}

	/**
	 * Returns null when the file is missing or reading fails. Bytes become text with the platform
	 * default charset, the same one writeFile uses through getBytes.
	 */
	private static String readFile(String fileFolder, String fileName) {
		String s;
		if (!(new File(fileFolder + fileName).exists())) {
			s = null;
		} else {

			try {
				FileInputStream fis = new FileInputStream(fileFolder + fileName);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = fis.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] content_byte = outStream.toByteArray();
				s = new String(content_byte);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				s = null;
			} catch (IOException e) {
				e.printStackTrace();
				s = null;
			}
		}
		return s;
	}

	/**
	 * mkdirs creates every missing folder level. The file is replaced, not appended to, and
	 * failures are only printed, so the caller cannot tell that a save failed.
	 */
	private static void writeFile(String folder, String fileName, String str) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			FileOutputStream fos = new FileOutputStream(folder + fileName);
			fos.write(str.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
