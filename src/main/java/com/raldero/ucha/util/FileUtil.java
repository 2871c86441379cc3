/*
 * Stores and lists images on external storage. savePicture writes a Bitmap as "name.png" under the
 * barcode folder, isPictureExists and getPicture find images by name or extension, and renameFile
 * and getSimpleName follow the same "name.png" form. The static file field is scratch space that
 * several methods overwrite, so after any call it holds whatever that call last assigned.
 */
package com.raldero.ucha.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileUtil {
	public static final String TONGPAI_PATH = Environment.getExternalStorageDirectory() + "/tongpai";
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/tongpai/barcode";
	public static final String BASE_PHOTO_PATH = Environment.getExternalStorageDirectory() + "/tongpai/camera";
	
	
	private static File file = null;
	
	public static boolean isPictureExists(String name){
		boolean result = false;
		// When external storage is not mounted, the answer is false and the disk is never touched.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			
			file = new File(BASE_PATH);
			if(!file.exists()){
				file.mkdir();
			}
			
			File[] subs = file.listFiles();
			if(subs != null){
				for(File f: subs){
					// Matches the exact name plus ".png", so a ".jpg" file with that name is not
					// found.
					if(f.getName().equals(name + ".png")){
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	
	
	public static byte[] bitmapToByte(Bitmap bitmap){
	     ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	     // PNG is lossless, so the quality value 0 is ignored.
	     bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);  
	     return baos.toByteArray(); 
	}
	
	
	public static Bitmap fileToBitmap(File file){
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	
	
	public static boolean savePicture(String name, Bitmap bitmap){
		boolean flag = false;
		file = new File(BASE_PATH);
		
		if(!file.exists()){
			file.mkdirs();
		}
		
		String path = BASE_PATH + "/" + name + ".png";
		file = new File(path);
		FileOutputStream fos = null;
		
		byte[] bs = bitmapToByte(bitmap);
		try {
			// An existing file with this name is overwritten, because FileOutputStream truncates
			// it.
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(bs);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed close also reports failure, so true means both the write and the
					// close succeeded.
					flag = false;
				}
			}
		}
		return flag;
	}
	
	
	public static void deleteFile(String oldFilePath){
		if(oldFilePath != null){
			deleteFile(new File(oldFilePath));
		}
	}
	
	public static void deleteFile(File oldFile){
		if(oldFile != null){
			if(oldFile.exists()){
				oldFile.delete();
			}
		}
	}
	
	
	public static void renameFile(File oldFile, String newFileName){
		renameFile(oldFile.getAbsolutePath(), newFileName);
	}
	
	public static void renameFile(String oldFilePath, String newFileName){
		if(oldFilePath != null && newFileName != null){
			file = new File(oldFilePath);
			if(file.exists()){
				// The new name always gets ".png" and stays in the same folder, whatever the old
				// extension was.
				file.renameTo(new File(file.getParent() + "/" + newFileName + ".png"));
			}
		}
	}
	
	public static String getSimpleName(File file){
		return getSimpleName(file.getAbsolutePath());
	}
	
	/**
	 * Example: "/a/b/c.png" gives "c". A name with no dot makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getSimpleName(String path){
		String result = path;
		//截取最后一个斜杠后面的内容
		result = result.substring(result.lastIndexOf('/') + 1);
		
		//截取最后一个点之前的内容
		result = result.substring(0, result.lastIndexOf('.'));
		
		return result;
	}
	
	
	public static ArrayList<File> getPicture(String path){
		file = new File(path);
		ArrayList<File> result = new ArrayList<File>();
		// A missing path or a plain file yields an empty list. The extension match is
		// case-sensitive.
		if(file.exists() && file.isDirectory()){
			File[] subs = (file.listFiles(new FileFilter(){
				@Override
				public boolean accept(File f) {
					if(f.getName().endsWith(".png") || f.getName().endsWith(".jpg"))
						return true;
					return false;
				}
			}));
			if(subs != null){
				for(File f: subs){
					result.add(f);
				}
			}
		}
		return result;
	}
	
	public static ArrayList<File> getBarcode(){
		ArrayList<File> result = new ArrayList<File>();
		// Images in the top folder come first, then those in the barcode subfolder. The listing
		// does not recurse into subfolders.
		result.addAll(getPicture(TONGPAI_PATH));
		result.addAll(getPicture(BASE_PATH));
		return result;
	}
	
	public static ArrayList<File> getAlbum(){
		return getPicture(BASE_PHOTO_PATH);
	}
}
