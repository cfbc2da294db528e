/*
 * Parses XML strings with dom4j into simple results: a string, int or Long gated by a Status
 * element, a Cmd-to-Status map, or image, video and audio lists of SDCardFileEntity built from two
 * file-list layouts. Every method reads its input through parseText. Parse or number errors are
 * printed, and the method returns its default or whatever it had set before the error.
 */
package x1.Studio.Xml;

import com.example.truelike.vo.SDCardFileEntity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 功能：解析Xml
 *
 */
public class ParseXml {

	// 解析上层传递过来黑车Xml------String in String out
	public String readStringXmlOutString(String xmlStringInfo) {
		// Children are scanned in document order, so a String element is taken only if a Status of
		// 0 came before it. A later String overwrites an earlier one, and without a zero Status
		// the result stays empty.
		String value = "";
		int status = -1;
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			for (Iterator<?> iterator = root.elementIterator(); iterator
					.hasNext();) {
				Element element = (Element) iterator.next();

				String name = element.getName();

				if (name.equals("Status")) {
					String strStatus = element.getTextTrim();
					 // A non-numeric Status throws NumberFormatException, which is caught below
					 // and leaves value unchanged.
					 status = Integer.parseInt(strStatus);
				}

				if (name.equals("String") && status == 0) {
					value = element.getTextTrim();// 获取元素的值
				}

			}

		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// 解析上层传递过来黑车Xml------String in int out
	public int readStringXmlOut(String xmlStringInfo) {
		// value doubles as the status: Status sets it, and only when it is then 0 does a following
		// Value replace it. Status 0 then Value 42 returns 42, Status 3 returns 3, and no Status
		// returns -1.
		int value = -1;
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			for (Iterator<?> iterator = root.elementIterator(); iterator
					.hasNext();) {
				Element element = (Element) iterator.next();

				String name = element.getName();

				if (name.equals("Status")) {
					String strStatus = element.getTextTrim();
					value = Integer.parseInt(strStatus);
				}

				if (name.equals("Value") && value == 0) {
					String val = element.getTextTrim();// 获取元素的值
					// From here value holds the payload rather than the status, so a later Value
					// is read only if this one parsed to 0.
					value = Integer.parseInt(val);
				}

			}

		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// 解析上层传递过来黑车Xml------String in Long out
	public Long readStringXmlOutLong(String xmlStringInfo) {
		// Follows the same Status-then-Value scheme as readStringXmlOut, with long parsing.
		Long value = (long) -1;
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			for (Iterator<?> iterator = root.elementIterator(); iterator
					.hasNext();) {
				Element element = (Element) iterator.next();

				String name = element.getName();

				if (name.equals("Status")) {
					String strStatus = element.getTextTrim();
					value = Long.parseLong(strStatus);// 获取元素的值
				}

				if (name.equals("Value") && value == 0) {
					String val = element.getTextTrim();
					value = Long.parseLong(val);
				}

			}

		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 抽析sd卡里面的文件
	 * 
	 * @param xmlStringInfo
	 * @return
	 */
	public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(
			String xmlStringInfo) {
		// Reads File elements under each ALLFile child of the root and copies NAME, FPATH, SIZE,
		// TIMECODE, TIME and ATTR into an entity; other tags are skipped.
		Map<String, ArrayList<SDCardFileEntity>> fileMap = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> audioList = new ArrayList<SDCardFileEntity>();
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			System.out.println("filename = " + root.getName());

			String name, value;
			Iterator itr = root.elements("ALLFile").iterator();
			while (itr.hasNext()) {
				Element elm = (Element) itr.next();
				for (Element e : elm.elements("File")) {// File子节点
					SDCardFileEntity entity = new SDCardFileEntity();
					for (Iterator<?> iterator = e.elementIterator(); iterator
							.hasNext();) {
						Element element = (Element) iterator.next();
						name = element.getName();
						value = element.getTextTrim();

						if ("NAME".equals(name)) {
							entity.setName(value);
						} else if ("FPATH".equals(name)) {
							entity.setPath(value);
						} else if ("SIZE".equals(name)) {
							entity.setSize(value);
						} else if ("TIMECODE".equals(name)) {
							entity.setTimecode(value);
						} else if ("TIME".equals(name)) {
							entity.setTime(value);
						} else if ("ATTR".equals(name)) {
							entity.setAttr(value);
						}
					}
					// Entries with a missing or empty ATTR are dropped. A non-numeric ATTR throws
					// here and ends the whole parse.
					if (entity.getAttr() != null && !"".equals(entity.getAttr())) {
						int attr = Integer.valueOf(entity.getAttr());
						// Video is checked before image; anything that is neither goes to the
						// audio list.
						if (entity.isVideo()) {
							videoList.add(entity);
						} else if (entity.isImage()) {
							imageList.add(entity);
						} else {
							audioList.add(entity);
						}
					}
				}
			}
			// Each list is reversed, so entries come out opposite to document order. The map is
			// filled only after parsing finishes, so any exception returns an empty map.
			Collections.reverse(imageList);
			Collections.reverse(videoList);
			Collections.reverse(audioList);
			fileMap.put("imageList", imageList);
			fileMap.put("videoList", videoList);
			fileMap.put("audioList", audioList);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileMap;
	}

	/**
	 * Mstar文件抽析
	 * 
	 * @param xmlStringInfo
	 * @return
	 */
	public Map<String, ArrayList<SDCardFileEntity>> readMstarDownLoadFileFromXml(
			String xmlStringInfo) {
		// Uses only direct children named file. Each needs name, size and time children; a missing
		// one makes element return null, and the resulting exception returns an empty map.
		Map<String, ArrayList<SDCardFileEntity>> fileMap = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> audioList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			System.out.println("filename = " + root.getName());

			List<Element> children = root.elements();
			for (Element elm1 : children) {// file子节点
				System.out.println("elm1 = " + elm1.getName());
				if (!elm1.getName().equals("file")) {
					continue;
				}
				SDCardFileEntity entity = new SDCardFileEntity();
				String filename = elm1.element("name").getTextTrim();
				// The entity name is the last slash-separated segment, so a/b/c.jpg gives c.jpg;
				// the full text is kept as the path.
				String[] strs = filename.split("/");
				entity.setName(strs[strs.length - 1]);
				entity.setPath(filename);
				System.out.println("elm name = " + filename);

				String filesize = elm1.element("size").getTextTrim();
				entity.setSize(filesize);
				System.out.println("elm size = " + filesize);

				String filetime = elm1.element("time").getTextTrim();
				entity.setTime(filetime);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Time must match yyyy-MM-dd HH:mm:ss in the default time zone. getTime is in
				// milliseconds, so dividing by 1000 stores the timecode as epoch seconds.
				Date date = simpleDateFormat.parse(filetime);
				entity.setTimecode((date.getTime() / 1000) + "");
				System.out.println("elm time = " + filetime);

				if (entity.isVideo()) {
					videoList.add(entity);
				} else if (entity.isImage()) {
					imageList.add(entity);
				} else {
					audioList.add(entity);
				}

			}
			Collections.reverse(imageList);
			Collections.reverse(videoList);
			Collections.reverse(audioList);
			fileMap.put("imageList", imageList);
			fileMap.put("videoList", videoList);
			fileMap.put("audioList", audioList);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileMap;
	}

	/**
	 * 测试用
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs readDownLoadFileFromXml on a one-file sample and discards the result.
		ParseXml px = new ParseXml();

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ALLFile><File><NAME>2015_0709_210955_001.MOV</NAME><FPATH>A:\\CARDV\\MOVIE\\2015_0709_210955_001.MOV</FPATH><SIZE>296304420</SIZE><TIMECODE>1189718427</TIMECODE><TIME>2015/07/09 21:12:54</TIME><ATTR>32</ATTR></File></ALLFile>";

		px.readDownLoadFileFromXml(xml);
	}

	public static Map<Integer, Integer> parse(String xmlStringInfo) {
		// Each Status is stored under the most recent preceding Cmd, so a Status before any Cmd
		// goes under -1 and a repeated Cmd keeps its last status. Cmd 3, Status 0, Cmd 5, Status 1
		// gives {3=0, 5=1}.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		try {
			Document doc = parseText(xmlStringInfo);
			Element root = doc.getRootElement();
			String name;
			int cmd = -1, status;
			for (Iterator<?> iterator = root.elementIterator(); iterator
					.hasNext();) {
				Element element = (Element) iterator.next();

				name = element.getName();

				if (name.equals("Cmd")) {
					cmd = Integer.parseInt(element.getTextTrim());
				}

				if (name.equals("Status")) {
					status = Integer.parseInt(element.getTextTrim());
					map.put(cmd, status);
				}

			}

		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	private static Document parseText(String text) throws DocumentException {
		// A new reader is made on each call. Its resolver answers every entity lookup with an
		// empty reader, so DTDs and external entities named in the text resolve to empty content
		// and are not loaded.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}
}
