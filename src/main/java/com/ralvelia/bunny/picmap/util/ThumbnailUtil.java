package com.ralvelia.bunny.picmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

/**
 * Thumbnail Util Class
 *  - thumbnail 을 관리하는 클래스
 */
public class ThumbnailUtil {

    /**
     * Thumbnails are cached as JPEG files under the app's private files folder and keyed only by
     * the picture's file name, so same-named pictures in different folders share one cached
     * thumbnail.
     */
    private Context context = null;
    private final String FOLDER_THUMBNAIL = File.separator+"thumbnail";     // thumbnail 파일을 저장할 directory


    /**
     * 생성자
     * @param context
     */
    public ThumbnailUtil(Context context) {
        this.context = context;
    }

    /**
     * 사진 하나에 대한 Thumbnail 을 return 하는 method
     * @param pathPic
     * @param sizeThumbnail
     * @return      bmPic   썸네일을 Bitmap 형식으로 return
     */
    public Bitmap getThumbnail(String pathPic, int sizeThumbnail) {
        // A cached thumbnail is returned as stored, whatever its size; sizeThumbnail only applies
        // when one is built. Expects sizeThumbnail > 0 and a file name with an extension. Returns
        // null when the picture can't be decoded.
        Bitmap bmPic;
        // Thumbnail 의 이름을 지정  (file 의 이름만 얻어냄)
        String nameFile = pathPic.substring(pathPic.lastIndexOf(File.separator)+1);

        // 픽셀 사이즈를 읽기위한 option
        BitmapFactory.Options bmOptionPic = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        bmOptionPic.inJustDecodeBounds = true;

        // 썸네일이 있는지 체크 (없으면 null return)
        bmPic = readThumbnail(nameFile);

        // Thumbnail 이 없을 경우,
        if(bmPic == null) {
            // 원본 이미지의 픽셀 사이즈 읽기
            BitmapFactory.decodeFile(pathPic, bmOptionPic);

            // 원본 이미지가 Thumbnail 만들기 알맞은 사이즈 인지 체크
            int sizePic = Math.min(bmOptionPic.outWidth, bmOptionPic.outHeight);
            // Doubles before the first test, so the factor is at least 2: the first power of two
            // with sizeThumbnail * factor >= the short side. Example: short side 3000, size 200
            // gives 400, 800, 1600, 3200, factor 16.
            int scaleFactor = 1;
            boolean bRefinePic = true;
            while (bRefinePic) {
                scaleFactor = scaleFactor * 2;
                if((sizeThumbnail * scaleFactor) >= sizePic)
                    bRefinePic = false;
            }

            // Thumbnail 만들기 알맞게 수정된 사진을 대상으로 하여 읽기 (Bitmap sizePic X sizePic)
            BitmapFactory.Options bmOptionThumb = new BitmapFactory.Options();
            // BitmapFactory rounds inSampleSize down to a power of two, so the loop always yields
            // one.
            bmOptionThumb.inSampleSize = scaleFactor;   // 픽셀 사이즈의 비를 맞춰줌. ( 2^n )
            bmOptionThumb.inDither = false;             // 이미지 왜곡을 허용
            bmPic = BitmapFactory.decodeFile(pathPic, bmOptionThumb);
            if(bmPic == null) {
                return null;
            }

            // 다시 Thumbnail Size 비율에 맞게 Bitmap size 를 조절 (Bitmap sizeThumb*n X sizeThumb)
            int sizeRefine;
            // Scales the short side to sizeThumbnail keeping the aspect ratio, then
            // extractThumbnail center-crops a sizeRefine square and recycles the scaled input. The
            // decode may be under size (3000/16 = 187) and is scaled up. A 400x300 decode gives
            // ratio 1.333, 266x200, and sizeRefine 200.
            if(bmPic.getWidth() >= bmPic.getHeight()) {
                float ratio = (float)bmPic.getWidth() / (float)bmPic.getHeight();
                bmPic = Bitmap.createScaledBitmap(bmPic, (int)(sizeThumbnail * ratio), sizeThumbnail, true);
                sizeRefine = bmPic.getHeight();
            } else {
                float ratio = (float)bmPic.getHeight() / (float)bmPic.getWidth();
                bmPic = Bitmap.createScaledBitmap(bmPic, sizeThumbnail, (int)(sizeThumbnail * ratio), true);
                sizeRefine = bmPic.getWidth();
            }

            // 최종적으로 Center Crop 하여 Thumbnail 을 생성 (Bitmap sizeThumb X sizeThumb)
            bmPic = ThumbnailUtils.extractThumbnail(bmPic, sizeRefine, sizeRefine, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            // Thumbnail 을 Device 에 저장 (폴더명 : thumbnail)
            makeThumbnail(nameFile, bmPic);
        }
        return bmPic;
    }

    /**
     * DCIM/Camera 경로의 모든 이미지를 대상으로 Thumbnail image 를 return
     * - 적합한 원본사진이 없을 경우, return 하는 Thumbnail 의 크기가 잘못 될 수 있다.
     * @param sizeThumbnail
     * @return
     */
    public Bitmap[] getThumbnailALL(int sizeThumbnail) {

        // 사진 파일의 경로 설정
        File pathCamera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                File.separator + "Camera");

        // 파일명을 DCIM/Camera 에서 읽어오기 위한 Filter (확장자만 비교)
        String filePic[] = pathCamera.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                boolean bPic = false;
                // Only all-lower or all-upper extensions match; ".Jpg" is skipped.
                if(s.endsWith(".jpg") || s.endsWith(".JPG") ||
                        s.endsWith(".jpeg") || s.endsWith(".JPEG") ||
                        s.endsWith(".png") || s.endsWith(".PNG")) {
                    bPic = true;
                }
                return bPic;
            }
        });
        // 폴더가 없거나 읽을 수 없는 경우 빈 목록으로 처리
        if(filePic == null) {
            // list() gives null for a missing or unreadable folder; an empty array makes the
            // method return an empty result.
            filePic = new String[0];
        }

        // Thumbnail Bitmap[] 선언
        Bitmap bmPic[] = new Bitmap[filePic.length];

        // 픽셀 사이즈를 읽기위한 option
        BitmapFactory.Options bmOptionPic = new BitmapFactory.Options();
        // One bounds-only Options is reused; each decodeFile overwrites outWidth and outHeight.
        bmOptionPic.inJustDecodeBounds = true;

        // Thumbnail 이 없을 경우,
        //      - 원본 이미지를 읽어 sizeThumbnail 에 적합한 Thumbnail 생성
        for(int i=0; i<filePic.length; i++) {
            // Thumbnail 이 있는지 체크 (없으면 null return)
            bmPic[i] = readThumbnail(filePic[i]);

            // Thumbnail 이 없을 경우,
            if(bmPic[i] == null) {
                // 원본 이미지의 픽셀 사이즈 읽기
                String pathPic = pathCamera.toString()+File.separator+filePic[i];
                BitmapFactory.decodeFile(pathPic, bmOptionPic);

                // 원본 이미지가 Thumbnail 만들기 알맞은 사이즈 인지 체크
                int sizePic = Math.min(bmOptionPic.outWidth, bmOptionPic.outHeight);
                // Same sizing as getThumbnail, per picture.
                int scaleFactor = 1;
                boolean bRefinePic = true;
                while (bRefinePic) {
                    scaleFactor = scaleFactor * 2;
                    if((sizeThumbnail * scaleFactor) >= sizePic)
                        bRefinePic = false;
                }

                // Thumbnail 만들기 알맞게 수정된 사진을 대상으로 하여 읽기 (Bitmap sizePic X sizePic)
                BitmapFactory.Options bmOptionThumb = new BitmapFactory.Options();
                bmOptionThumb.inSampleSize = scaleFactor;   // 픽셀 사이즈의 비를 맞춰줌. ( 2^n )
                bmOptionThumb.inDither = false;             // 이미지 왜곡을 허용
                bmPic[i] = BitmapFactory.decodeFile(pathPic, bmOptionThumb);
                // A picture that can't be decoded keeps a null entry; the others go on.
                if(bmPic[i] == null) {
                    continue;
                }

                // 다시 Thumbnail Size 비율에 맞게 Bitmap size 를 조절 (Bitmap sizeThumb*n X sizeThumb)
                int sizeRefine;
                if(bmPic[i].getWidth() >= bmPic[i].getHeight()) {
                    float ratio = (float)bmPic[i].getWidth() / (float)bmPic[i].getHeight();
                    bmPic[i] = Bitmap.createScaledBitmap(bmPic[i], (int)(sizeThumbnail * ratio), sizeThumbnail, true);
                    sizeRefine = bmPic[i].getHeight();
                } else {
                    float ratio = (float)bmPic[i].getHeight() / (float)bmPic[i].getWidth();
                    bmPic[i] = Bitmap.createScaledBitmap(bmPic[i], sizeThumbnail, (int)(sizeThumbnail * ratio), true);
                    sizeRefine = bmPic[i].getWidth();
                }

                // 최종적으로 Center Crop 하여 Thumbnail 을 생성 (Bitmap sizeThumb X sizeThumb)
                bmPic[i] = ThumbnailUtils.extractThumbnail(bmPic[i], sizeRefine, sizeRefine, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                // Thumbnail 을 Device 에 저장 (폴더명 : thumbnail)
                makeThumbnail(filePic[i], bmPic[i]);
            }
        }
        // Entries follow the order list() returned the names in, which is not guaranteed to be
        // sorted.
        return bmPic;
    }

    /**
     * Thumbnail 을 만들고 imageName 으로 저장하는 Method
     * @param imageName
     * @param bmPic
     * @return      isSuccess   Thumbnail 생성의 성공여부를 return
     */
    public boolean makeThumbnail(String imageName, Bitmap bmPic) {

        // The extension is swapped for .jpg, so "a.png" and "a.jpg" share one cache file; a name
        // without a dot throws. Exceptions are caught, so failure shows only as false.
        boolean isSuccess = false;
        // Thumbnail 폴더 만들기
        File folder_thumb = new File(context.getFilesDir() + FOLDER_THUMBNAIL);
        if(!folder_thumb.exists()) {
            // mkdir creates one level under the app's files folder.
            folder_thumb.mkdir();
        }
        // Thumbnail 저장
        String name = imageName.substring(0, imageName.lastIndexOf(".")) + ".jpg";
        BufferedOutputStream bufStream;
        try {
            File file = new File(context.getFilesDir() + FOLDER_THUMBNAIL, name);
            bufStream = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the highest JPEG setting; PNG sources are re-encoded as JPEG and lose
            // transparency.
            bmPic.compress(Bitmap.CompressFormat.JPEG, 100, bufStream);
            isSuccess = true;
            bufStream.close();
        } catch (Exception e) {
            // TODO: Thumbnail 파일의 저장 및 Compress 에서 Exception 처리
        }
        return isSuccess;
    }

    /**
     * Thumbnail 을 읽어오는 Method
     * @param imageName
     * @return
     */
    public Bitmap readThumbnail(String imageName) {
        // Thumbnail 폴더 만들기
        File folder_thumb = new File(context.getFilesDir() + FOLDER_THUMBNAIL);
        // Reading also creates the folder, so it exists after the first lookup.
        if(!folder_thumb.exists()) {
            folder_thumb.mkdir();
        }
        // Thumbnail 읽기
        Bitmap bmPic = null;
        // Must match makeThumbnail's naming, or cached files are never found.
        String name = imageName.substring(0, imageName.lastIndexOf(".")) + ".jpg";
        try {
            File file = new File(context.getFilesDir() + FOLDER_THUMBNAIL, name);
            if(file.exists()) {
                // A file that can't be decoded yields null, which callers treat as no cached
                // thumbnail and rebuild.
                bmPic = BitmapFactory.decodeFile(file.toString(), null);
            } else {
                bmPic = null;
            }
        } catch (Exception e) {
            // TODO: decodeFile Exception 처리
        }
        return bmPic;
    }
}
