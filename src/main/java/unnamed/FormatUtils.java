/*
 * Stateless string formatters: durations, HTML stripping, indexed placeholder substitution and
 * readable file sizes. Each static method works on its own.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils
{

	/**
	 * 把时间差转化为分和秒
	 */
	public static String formatDuration(int seconds)
	{
		// Minutes are not carried into hours: 125 gives 2:05 and 3725 gives 62:05.
		String duration = (seconds / 60) + ":";
		seconds = seconds % 60;
		if (seconds < 10)
		{
			duration += "0" + seconds;
		} else
		{
			duration += seconds;
		}
		return duration;
	}

	/**
	 * 去除所有HTML标签
	 */
	public static String stripHtml(String text)
	{
		// The lazy pattern removes each tag up to its nearest >. Tags that span a line break
		// remain, because . does not match newlines.
		return text.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
	}

	/**
	 * 解析多参数
	 */
	public static String format(String format, Object... args)
	{
		// Parse out substrings
		if (format == null || "".equals(format))
		{
			format = "";
			return format;
		}
		if (args.length == 0)
		{
			return format;
		}
		// Placeholders are {n} with a decimal index. An index at or beyond args.length is left
		// untouched in the output.
		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(format);
		while (m.find())
		{
			int index = Integer.parseInt(m.group(1));
			if (index < args.length)
			{
				// replace swaps every copy of that placeholder, so format("{0}-{0}", 5) gives 5-5.
				// The matcher keeps scanning the original text, not the updated one.
				format = format.replace(m.group(), args[index].toString());
			}
		}

		return format;
	}

	/**
	 * 文件大小格式化
	 */
	public static String formatFileSize(int fileSize)
	{
		String fileLengthStr = null;
		int kb = 1024;
		// Divides by 1024 step by step and picks the first unit whose value is below 1024. For
		// example, 500 gives 500Byte(s), and 1536 gives 1.50KB after HALF_UP rounding to two
		// places.
		double newFileSize = fileSize / (double) kb;
		double mbSize;
		double gbSize;
		if (newFileSize < 1)
		{
			fileLengthStr = fileSize + "Byte(s)";
		} else if ((mbSize = newFileSize / kb) < 1)
		{
			BigDecimal bigSize = new BigDecimal(Double.toString(newFileSize));
			fileLengthStr = bigSize.setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "KB";
		} else if ((gbSize = mbSize / kb) < 1)
		{
			BigDecimal bigSize = new BigDecimal(Double.toString(mbSize));
			fileLengthStr = bigSize.setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "MB";
		} else if (gbSize / kb < 1)
		{
			BigDecimal bigSize = new BigDecimal(Double.toString(gbSize));
			fileLengthStr = bigSize.setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "GB";
		} else
		{
			BigDecimal bigSize = new BigDecimal(gbSize / kb);
			fileLengthStr = bigSize.setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "TB";
		}
		return fileLengthStr;
	}
}
