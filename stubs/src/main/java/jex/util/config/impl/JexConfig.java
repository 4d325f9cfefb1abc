// Stand-in for the core framework: settings read from an XML document by slash-separated paths.
package jex.util.config.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JexConfig {

	private Element _root = null;

	protected JexConfig(Element root) {
		_root = root;
	}

	public String get(String path, String key) {
		int nIndex = key.lastIndexOf('/');
		String strLast = key.substring(nIndex + 1);
		String strPath = (nIndex == -1) ? path : path + "/" + key.substring(0, nIndex);
		if(strLast.startsWith("@")) {
			Element element = find(strPath);
			return (element == null || !element.hasAttribute(strLast.substring(1))) ? null : element.getAttribute(strLast.substring(1));
		}
		Element element = find(strPath + "/" + strLast);
		if(element != null) return text(element);
		element = find(strPath);
		return (element == null || !element.hasAttribute(strLast)) ? null : element.getAttribute(strLast);
	}

	public List<String> keys(String path) {
		Element element = find(path);
		if(element == null) return null;
		List<String> result = new ArrayList<String>();
		for(Element child : children(element)) {
			result.add(child.getTagName());
		}
		return result;
	}

	public Map<String, String> get(String path) {
		Element element = find(path);
		if(element == null) return null;
		Map<String, String> result = new LinkedHashMap<String, String>();
		for(Element child : children(element)) {
			result.put(child.getTagName(), text(child));
		}
		return result;
	}

	public Map<String, String> getAttributes(String path) {
		Element element = find(path);
		if(element == null) return null;
		Map<String, String> result = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++) {
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return result;
	}

	private Element find(String path) {
		Element element = _root;
		for(String strName : path.split("/")) {
			if(element == null) return null;
			if(strName.isEmpty()) continue;
			Element found = null;
			for(Element child : children(element)) {
				if(child.getTagName().equals(strName)) {
					found = child;
					break;
				}
			}
			element = found;
		}
		return element;
	}

	private static List<Element> children(Element element) {
		List<Element> result = new ArrayList<Element>();
		NodeList list = element.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			if(list.item(i) instanceof Element) result.add((Element)list.item(i));
		}
		return result;
	}

	private static String text(Element element) {
		StringBuilder sb = new StringBuilder();
		NodeList list = element.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			short nType = list.item(i).getNodeType();
			if(nType == Node.TEXT_NODE || nType == Node.CDATA_SECTION_NODE) sb.append(list.item(i).getNodeValue());
		}
		return sb.toString().trim();
	}
}
