/*
 * Static helpers for a player UI. They scale design coordinates and font sizes to the screen,
 * decode and resize bitmaps, format bytes as hex, check and download HTTP URLs, delete directory
 * contents, test strings for foreign characters and parse color strings. The scale methods read
 * the public static design and screen sizes and density, so these must be assigned first. While a
 * screen size is 0 the float division yields infinity or NaN instead of throwing. An instance only
 * snapshots one activity's display metrics.
 */
package com.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**屏幕显示工具类
 * 
 *
 */
public class DisplayUtil
{
	private int				widthPixels		= 0;

	private int				heightPixels	= 0;

	private float			scaledDensity;

	private DisplayMetrics	metrics			= new DisplayMetrics();
	

	public static float density = .0f; 
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static int designWidth;
	public static int designHeight;
	
	public static float scaleWidth(float paramet)
	{
		// Multiplies by the design-to-screen ratio: designWidth 1920, screenWidth 960 and paramet
		// 100 give 200.
		float p = paramet * designWidth / screenWidth;
		return p;
	}
	
	public static float scaleHeight(float paramet)
	{
		float p = paramet * designHeight / screenHeight;
		return p;
	}
	
	
	public static float scaleFont(float paramet)
	{
		// With designHeight 1080, screenHeight 1080, paramet 24 and density 2 this gives 24 / 2 +
		// 0.5 = 12.5; the result is a float, so the 0.5 is never truncated.
		float p =((float) designHeight / screenHeight) * paramet / density + 0.5f;
		return p;
	}
	
	/**构造方法
	 * @param activity 界面
	 */
	public DisplayUtil(Activity activity)
	{
		// Metrics are read once here; the getters return this snapshot even if the display changes
		// later.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		scaledDensity = metrics.scaledDensity;
		
	}

	/**獲取屏幕像素寬
	 * @return 例如480
	 */
	public final int getWidthPixels()
	{
		return widthPixels;
	}

	/**獲取屏幕像素高
	 * @return 例如800
	 */
	public final int getHeightPixels()
	{
		return heightPixels;
	}

	/**獲取屏幕自身字體縮放的係數
	 * @return 1.0
	 */
	public final float getScaledDensity()
	{
		return scaledDensity;
	}

	/**
	 * 构建一个缩放的bitmap对象
	 * 
	 * @param path文件目录
	 * @param dw目标宽
	 * @param dh目标高
	 * @return
	 */
	public static Bitmap decodeScaledBitmap(String path, float dw, float dh)
	{
		Bitmap retBM = null;

		// The file is decoded at full size, then matrix-scaled to exactly dw by dh, ignoring
		// aspect ratio: 400x200 to 200x200 uses scaleW 0.5 and scaleH 1.
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm != null)
		{
			int w = bm.getWidth();
			int h = bm.getHeight();
			float scaleW = dw / w;
			float scaleH = dh / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);

			retBM = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
		}
		else
		{
			// When the full decode returns null, it reads only the bounds, then decodes again with
			// inSampleSize set to the larger integer ratio. 4000x3000 into 1000x1000 gives 4 and
			// 3, so 4. The result can still be null.
			BitmapFactory.Options dfbuilder = new BitmapFactory.Options();
			dfbuilder.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, dfbuilder);
			int r = (int) (dfbuilder.outWidth / dw);
			int xr = (int) (dfbuilder.outHeight / dh);
			if (r > xr)
			{
				dfbuilder.inSampleSize = r;
			}
			else
			{
				dfbuilder.inSampleSize = xr;
			}

			dfbuilder.inJustDecodeBounds = false;
			retBM = BitmapFactory.decodeFile(path, dfbuilder);
		}

		return retBM;

	}

	public static Drawable toDrawable(Bitmap bitmap)
	{
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	/**
	 * Turns the first len bytes into two uppercase hex digits each, so 0x0A, 0xFF gives "0AFF";
	 * len beyond b.length throws.
	 */
	public static String toHexString(byte[] b, int len)
	{
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < len; ++i)
		{
			// The mask stops sign extension: byte -1 becomes 255 and "ff", not "ffffffff".
			int t = b[i] & 0xFF;
			String s = Integer.toHexString(t);
			if (s.length() == 1)
			{
				buffer.append("0");
			}
			buffer.append(s);
		}

		return buffer.toString().toUpperCase();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[1024];
		int bytesRead;
		// A read or write error ends the copy and goes to the caller. Neither stream is closed here.
		while ((bytesRead = in.read(buf, 0, buf.length)) != -1)
		{
			out.write(buf, 0, bytesRead);
		}
	}

	/**测试url連接可達
	 * @param urlString URL地址
	 * @return true可訪問,false連接異常
	 */
	public static boolean isUrlReachable(String urlString)
	{
		boolean ret = false;
		URL url;
		HttpURLConnection conn;
		try
		{
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// Only status exactly 200 counts as reachable; any other code, a timeout or any
			// exception gives false.
			ret = conn.getResponseCode() == 200;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**下載文件
	 * @param url
	 * @param path
	 * @return
	 */
	public static boolean downloadFile(String url, String path)
	{
		boolean ret = false;

		try
		{

			URL u = new URL(url);
			HttpURLConnection urlc = (HttpURLConnection) u.openConnection();
			if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				urlc.setRequestProperty("Connection", "close");
			}
			urlc.setConnectTimeout(30000);
			urlc.setReadTimeout(30000);
			InputStream is = urlc.getInputStream();
			File f = new File(path);
			// Missing parent directories and the file are created; an existing file is overwritten
			// by FileOutputStream.
			if (!f.exists())
			{
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			OutputStream out = new FileOutputStream(f);
			copyStream(is, out);
			out.close();
			ret = true;
		}
		catch (Exception mue)
		{
			// On any failure the file at path is deleted, whether it is partial or existed before,
			// and false is returned.
			mue.printStackTrace();
			File f = new File(path);
			if(f.exists())
			{
				f.delete();
			}
			return ret;
			
			
		}

		return ret;

	}

	/**刪除文件夾中的內容
	 * @param filePath 文件夾路徑
	 * @return 是否刪除了子文件夾
	 */
	public static boolean deleteDirectory(String filePath)
	{
		// The result is true only if at least one subdirectory was found; filePath itself is never
		// deleted, only its contents.
		boolean flag = false;

		File file = new File(filePath);
		if (!file.exists())
		{
			return flag;
		}
		if (!file.isDirectory())
		{
			return flag;
		}
		String[] tempList = file.list();
		if (tempList == null)
		{
			return flag;
		}
		File temp = null;
		for (int i = 0; i < tempList.length; i++)
		{
			if (filePath.endsWith(File.separator))
			{
				temp = new File(filePath + tempList[i]);
			}
			else
			{
				temp = new File(filePath + File.separator + tempList[i]);
			}
			if (temp.isFile())
			{
				temp.delete();
			}
			if (temp.isDirectory())
			{
				deleteDirectory(filePath + "/" + tempList[i]);
				String folderPath = filePath + "/" + tempList[i];
				try
				{
					deleteDirectory(folderPath);
					File myFilePath = new File(folderPath);
					myFilePath.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				flag = true;
			}
		}

		return flag;
	}


	/** 判断字符串去掉空白和标点后是否含有既非字母数字、又非中文的字符
	 * @param str 帶鑒別的字符串
	 * @return
	 */
	public static boolean isChinese(String str)
	{		
		// Whitespace is stripped first, then every Unicode punctuation character.
		String regExp = "\\s*|\t*|\r*|\n*";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		String after = m.replaceAll("");

		after = after.replaceAll("\\p{P}", "");
		char[] ch = after.trim().toCharArray();
		float chLength = ch.length;
		float count = 0;
		// trim changes the length only if control characters at or below a space remain at either
		// end, and then the method returns true at once.
		if (chLength != after.length())
		{
			return true;
		}

		for (int i = 0; i < ch.length; i++)
		{
			char c = ch[i];
			if (!Character.isLetterOrDigit(c))
			{
				Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
				if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
						&& ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
						&& ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
						&& ub != Character.UnicodeBlock.GENERAL_PUNCTUATION
						&& ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
						&& ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				{
					count = count + 1;
				}
			}
		}
		// Only count > 0 matters here. An empty remaining string gives 0 / 0 = NaN, which is not >
		// 0, so the result is false.
		float result = count / chLength;
		if (result > 0)
		{

			return true;
		}
		else
		{
			return false;
		}

	}
	
	/**
	 * 将color 字符串 轉換成数据值
	 * 
	 * #FF0000 FOR RED ; 00FF00 FOR GREEN ; 0000FF FOR BLUE bgrcolor:rgba(255,
	 * 255, 255, 255)|rgba(180, 180, 180, 255)|rgba(155, 205, 250, 255)<br>
	 * 
	 * @param str
	 * @return
	 */
	public static int parseColor(String str)
	{
		// Strings starting with neither "#" nor "rgba" give white.
		int cr = Color.WHITE;

		if (str.startsWith("#"))
		{ // #ffffff
			cr = Color.parseColor(str);
		}
		else if (str.startsWith("rgba"))
		{
			// Spaces are removed and full-width commas normalized: "rgba(255, 0, 0, 128)" gives
			// argb(128, 255, 0, 0). Three parts give an opaque color, any other count keeps white,
			// and a non-number throws NumberFormatException.
			String ss = str.substring(str.indexOf("(") + 1, str.indexOf(")")).replaceAll(" ", "").replaceAll("，", ",");
			String[] tt = ss.split(",");
			if (tt != null && tt.length == 3)
			{ // 三参数的情况
				cr = Color.rgb(Integer.parseInt(tt[0]), Integer.parseInt(tt[1]), Integer.parseInt(tt[2]));
			}
			else if (tt != null && tt.length == 4)
			{
				cr = Color.argb(Integer.parseInt(tt[3]), Integer.parseInt(tt[0]), Integer.parseInt(tt[1]), Integer.parseInt(tt[2]));
			}
		}

		return cr;

	}
}
