/*
 * Persists the map's starting camera as "lat,lng,zoom" in startposition.txt under the app's
 * internal files directory; getStartPosition reads it, creating it with defaults on first use, and
 * setStartPosition overwrites it.
 */
package com.ralvelia.bunny.picmap.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtil {

	Context context;

	public FileUtil(Context context){
		this.context = context;
	}

	/**
	 * When the file is missing it is created with defaults and the default array returned. Lines
	 * are joined without a separator before splitting, and fewer than three parts or a non-number
	 * falls back to the same defaults.
	 */
	public float[] getStartPosition(){
		float[] startPosition = new float[]{37.65458f, 127.065605f, 6f};
		String filename = "startposition.txt";
		File file = new File(context.getFilesDir().getAbsolutePath(), filename);
		if(!file.exists()) {
			try {
				if (file.createNewFile()) {
					// 기본 내용 입력
					BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
					bw.write("37.65458,127.065605,6");
					bw.close();
				}
			} catch (Exception e) {
			}
		}else{
			try{
				FileInputStream fis = new FileInputStream(file.getPath());
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

				String temp;
				String content = "";
				while ((temp = bufferReader.readLine()) != null) {
					content += temp;
				}
				bufferReader.close();
				String[] strSplit = content.split(",");
				startPosition[0] = Float.parseFloat(strSplit[0]);
				startPosition[1] = Float.parseFloat(strSplit[1]);
				startPosition[2] = Float.parseFloat(strSplit[2]);
			} catch (Exception e) {
				startPosition[0] = 37.65458f;
				startPosition[1] = 127.065605f;
				startPosition[2] = 6f;
			}
		}
		return startPosition;
	}

	/**
	 * Zoom is written as a float, e.g. {37.5f, 127.0f} and 6f give "37.5,127.0,6.0", which
	 * getStartPosition parses back. Both branches overwrite, since FileWriter truncates; false
	 * only when writing throws.
	 */
	public boolean setStartPosition(float[] latlng, float zoom){
		boolean result = true;
		String filename = "startposition.txt";
		String startPosition = latlng[0]+","+latlng[1]+","+zoom;
		File file = new File(context.getFilesDir().getAbsolutePath(), filename);
		if(!file.exists()) {
			try {
				if (file.createNewFile()) {
					// 위치 내용 입력
					BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
					bw.write(startPosition);
					bw.close();
				}
			} catch (Exception e) {
				result = false;
			}
		}else{
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
				bw.write(startPosition);
				bw.close();
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

}
