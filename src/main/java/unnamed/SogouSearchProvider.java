/*
 * Scrapes a music search site. buildSearchUrl GBK-encodes the keyword into the query URL.
 * parseSongs cuts out the songlist table and walks its cells in order with regular expressions,
 * starting a new MediaEntity at each checkbox cell and filling fields by column position.
 * parseDownloadUrl takes the href of the first dl link. Both parsers depend on exact markup: the
 * opening text of the row's first cell, the column order and the class names.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valmefen.babystory.entity.MediaEntity;

public class SogouSearchProvider implements SearchProvider {
    public final String charset = "GBK";

    @Override
    public String buildSearchUrl(String keyword) {
        // Returns null if GBK is unavailable.
        String url = null;
        try {
            url = "http://mp3.sogou.com/music.so?query="
                    + URLEncoder.encode(keyword, charset);
        } catch (UnsupportedEncodingException e) {
            AppHelper.logException(e);
        }

        return url;
    }

    @Override
    public ArrayList<MediaEntity> parseSongs(String html) {
        ArrayList<MediaEntity> songs = null;

        // When the songlist table is not found, the method returns null, not an empty list.
        int begin = html.indexOf("<table id=\"songlist\">", 0);

        if (begin > 0) {
            int end = html.indexOf("</table>", begin);

            // Adding 8 keeps the closing "</table>" tag, which is 8 characters long. A page cut
            // off before it is read to its end.
            String data = end < 0 ? html.substring(begin) : html.substring(begin, end + 8);
            // The cell patterns lack DOTALL, so newlines are removed to let a cell spanning lines
            // still match.
            data = data.replace("\n", "");

            songs = new ArrayList<MediaEntity>();

            // trIndex is the current row within songs, and tdIndex is the cell position within
            // that row.
            int trIndex = -1;
            int tdIndex = -1;

            // The reluctant groups match one cell at a time, in document order.
            Pattern pTD = Pattern.compile("<td.*?>(.*?)</td>");
            Pattern pLink = Pattern.compile("window.open\\('(.*?)'");
            Pattern pQuality = Pattern
                    .compile("<span class=\"spdbar(\\d+)\"></span>");

            Matcher mTD = pTD.matcher(data);
            MediaEntity song = null;
            double fileSize = 0;

            while (mTD.find()) {
                tdIndex++;

                String htd = mTD.group();

                // 每行以选择框单元格开始
                if (htd.startsWith("<td  class=\"cbbox\">")) {
                    tdIndex = 0;
                    trIndex++;

                    song = new MediaEntity();
                    // The id comes from the new object's hashCode, since the page supplies none.
                    song.id = song.hashCode();
                    songs.add(song);
                }

                // Column mapping: 1 title, 2 author, 3 album, 6 link, 8 size, 9 format, 10
                // quality. All other positions are ignored.
                switch (tdIndex) {
                    case (0):
                        break; // 选择框
                    case (1): // 名称
                        songs.get(trIndex).title = FormatUtils.stripHtml(
                                mTD.group(1)).trim();
                        break;
                    case (2):
                        songs.get(trIndex).author = FormatUtils.stripHtml(
                                mTD.group(1)).replace("&nbsp;", "").trim();
                        break;
                    case (3):
                        songs.get(trIndex).album = FormatUtils.stripHtml(
                                mTD.group(1)).replace("&nbsp;", "").trim();
                        break;
                    case (4):
                        break;
                    case (5):
                        break;
                    case (6): // onclick
                        Matcher matcherLink = pLink.matcher(mTD.group(1));
                        if (matcherLink.find()) {
                            // The captured link is a path on the site, so the host is prefixed.
                            songs.get(trIndex).url = "http://mp3.sogou.com"
                                    + matcherLink.group(1);
                        }
                        break;
                    case (7):
                        break;
                    case (8): // 文件大小
                        try {
                            // Sizes are in megabytes: "3.5M" gives 3.5 × 1048576 = 3670016 bytes.
                            // Text that is not a number gives 0.
                            fileSize = Double.parseDouble(FormatUtils.stripHtml(
                                    mTD.group(1)).replace("M", ""));
                            songs.get(trIndex).size = (int) (1024 * 1024 * fileSize); // 转换成单位Byte
                        } catch (NumberFormatException e) {
                            songs.get(trIndex).size = 0;
                        }
                        break;
                    case (9):
                        songs.get(trIndex).format = FormatUtils.stripHtml(
                                mTD.group(1).trim());
                        break;
                    case (10): // 码率
                        Matcher matcherQuality = pQuality.matcher(mTD
                                .group(1));
                        if (matcherQuality.find()) {
                            // The bar class carries the number, so "spdbar3" gives quality 3.
                            songs.get(trIndex).quality = Integer
                                    .parseInt(FormatUtils
                                            .stripHtml(matcherQuality
                                                    .group(1)));
                        }
                        break;
                    case (11):
                        break;
                    case (12):
                        break;
                }
            }
        }

        return songs;
    }

    @Override
    public String parseDownloadUrl(String html) {
        String url = null;

        // Only the first match is used; a page without one gives null.
        Pattern p = Pattern.compile("<div class=\"dl\"><a href=\"(.*?)\"");
        Matcher m = p.matcher(html);
        if (m.find()) {
            url = m.group(1);
        }

        return url;
    }
}
