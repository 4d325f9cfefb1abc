// Stand-in for the core framework: a JexConfig parsed from an XML stream.
package jex.util.config.impl;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class JexXMLConfig extends JexConfig {

	public JexXMLConfig(InputStream input) throws Exception {
		super(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement());
	}
}
