/*
 * Reads and writes the GPS EXIF tags of image files. getPictureLatLng returns decimal degrees,
 * treating missing tags and exactly 0,0 as no location. setPictureLatLng writes coordinates, or
 * zeroes them when given null, into a JPEG, first converting other formats through makeJPG and
 * optionally deleting the source, then asks the media scanner to rescan. Deleted sources are
 * recorded in scanFolderList and isRemovedPNG for callers to read afterwards.
 */
package com.ralvelia.bunny.picmap.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GPSUtil {

	private static final String TAG = "GPSUtil";

	private Context context;
	private List<File> scanFolderList;
	private boolean isRemovedPNG;

	public GPSUtil(Context context){
		this.context = context;
		this.isRemovedPNG = false;
		this.scanFolderList = new ArrayList<>();
	}

	/**
	 * 사진의 위치를 dms 정보에서 googlemap 연동 화면을 위한 dd 정보로 변환하여 생성한다.
	 * @param pathFile 사진의 절대경로
	 * @return float[2] 37.0, 127.0 (위도, 경도)
	 */
	public float[] getPictureLatLng(String pathFile){
		float[] latlng = new float[2];
		try {
			ExifInterface ei = new ExifInterface(pathFile);
			if(!ei.getLatLong(latlng)) {
				latlng = null;
			}else if(latlng[0] == 0 && latlng[1] == 0){
				latlng = null;
			}
		} catch (Exception e) {
			// 사진 없음
			latlng = null;
		}
		return latlng;
	}

	/**
	 * GPS 정보를 설정한다.
	 */
	public boolean setPictureLatLng(String pathFile, float[] latlng, boolean isRemovePNG){
		boolean result = false;
		// pathFile must contain a '.', otherwise lastIndexOf gives -1 and substring throws before
		// the try.
		String fileType = pathFile.substring(pathFile.lastIndexOf("."));
		String pathFileJPG;
		if(fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".jpeg")){
			pathFileJPG = pathFile;
		}else{
			pathFileJPG = makeJPG(pathFile, isRemovePNG);
		}
		try{
			if(latlng != null) {
				// Only magnitudes are converted; the sign goes into the Ref tags. E.g. 37.5 gives
				// "37:30:0", then "37/1,30/1,0/10000".
				String strLatConvert = convert(Math.abs(latlng[0]));
				String strLngConvert = convert(Math.abs(latlng[1]));

				strLatConvert = convertGPSFormat(strLatConvert);
				strLngConvert = convertGPSFormat(strLngConvert);

				ExifInterface ei = new ExifInterface(pathFileJPG);
				ei.setAttribute("GPSLatitudeRef", latlng[0] < 0 ? "S" : "N");
				ei.setAttribute("GPSLongitudeRef", latlng[1] < 0 ? "W" : "E");
				ei.setAttribute("GPSLatitude", strLatConvert);
				ei.setAttribute("GPSLongitude", strLngConvert);
				ei.saveAttributes();
			}else{
				ExifInterface ei = new ExifInterface(pathFileJPG);
				String strZeroConvert = convert(0);
				strZeroConvert = convertGPSFormat(strZeroConvert);

				try {
					ei.setAttribute("GPSLatitudeRef", "");
					ei.setAttribute("GPSLongitudeRef", "");
				}catch (Exception e){

				}
				ei.setAttribute("GPSLatitude", strZeroConvert);
				ei.setAttribute("GPSLongitude", strZeroConvert);
				ei.saveAttributes();
			}

			// MediaScanner 연동
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+pathFileJPG)));

			// True once attributes are saved and the broadcast is sent; any exception falls
			// through to false.
			return true;
		}catch (Exception e){
		}

		return result;
	}

	/**
	 * Builds the EXIF rational triplet; seconds are scaled by 10000 and truncated, so precision is
	 * 1/10000 second. Needs convert's US-locale "." decimal for parseDouble.
	 */
	private String convertGPSFormat(String coordinate){
		String[] strDegree = coordinate.split(":");
		return strDegree[0] + "/1," + strDegree[1] + "/1," + (int)(Double.parseDouble(strDegree[2])*10000) + "/10000";
	}

	/**
	 * Writes a JPEG copy next to the source and returns its path. If the name is taken, _1, _2,
	 * ... is appended, e.g. a.png -> a.jpg, or a_1.jpg if a.jpg already exists. Returns null, and
	 * writes nothing, when the image can't be decoded.
	 */
	private String makeJPG(String strPic, boolean isRemovePNG){
		Bitmap bmPic = BitmapFactory.decodeFile(strPic);
		if(bmPic == null){
			return null;
		}
		String strFile = strPic.substring(0, strPic.lastIndexOf("."));
		String strJPG = strPic.substring(0, strPic.lastIndexOf(".")) + ".jpg";
		try{
			// 기존 파일이 있는지 확인한다.
			File fileJPG = new File(strJPG);
			if(fileJPG.exists()){
				// 파일명 뒷부분에 _숫자 추가
				int count = 0;
				// Tries _1, _2, ... until a free name is found.
				do{
					strJPG = strFile + "_" + (++count) + ".jpg";
					fileJPG = new File(strJPG);
				}while(fileJPG.exists());
			}
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileJPG));
			bmPic.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The source is removed only after the JPEG was written without an exception.
			if(isRemovePNG){
				removeNotJpg(strPic);
			}
		}catch (Exception e){
		}finally {
			// Frees the bitmap even when writing fails.
			bmPic.recycle();
		}
		return strJPG;
	}

	/**
	 * 이미지를 삭제한다.
	 * @param strPic
	 */
	private void removeNotJpg(String strPic){
		// Records the parent folder, removes the MediaStore row by path, then deletes the file in
		// finally so a resolver failure doesn't stop it; isRemovedPNG is set only if delete
		// succeeds.
		File file = new File(strPic);
		if(file.exists()){
			scanFolderList.add(file.getParentFile());
			try{
				context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?",
						new String[]{strPic});
			}catch (Exception e){
			}finally {
				if(file.delete()){
					this.isRemovedPNG = true;
				}
			}
		}
	}

	public boolean isRemovedPNG(){
		return isRemovedPNG;
	}

	public List<File> getScanFolderList(){
		return scanFolderList;
	}

	/**
	 * Turns decimal degrees into "D:M:S" text, e.g. 10.25 gives "10:15:0"; negatives get a '-'
	 * prefix.
	 */
	private String convert(double coordinate) {
		StringBuilder sb = new StringBuilder();

		if (coordinate < 0) {
			sb.append('-');
			coordinate = -coordinate;
		}

		DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
		df.applyPattern("###.####");

		int degrees = (int) Math.floor(coordinate);
		sb.append(degrees);
		sb.append(':');
		coordinate -= degrees;
		coordinate *= 60;
		int minutes = (int) Math.floor(coordinate);
		sb.append(minutes);
		sb.append(':');
		coordinate -= minutes;
		coordinate *= 60;
		sb.append(df.format(coordinate));
		return sb.toString();
	}
}
