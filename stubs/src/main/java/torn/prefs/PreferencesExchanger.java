// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torn.util.FileFormatException;

/*
 * Definition: nested <node name="" title=""> elements, each holding <key name="" type="boolean|int|string|color" default=""/>
 *   (no default attribute = null). Values: nested <node name=""> elements holding <value key="">text</value>, or
 *   <value key="" null="true"/>; the root element stands for the target node. Colours are "#rrggbb".
 */
public class PreferencesExchanger{
	private static final PreferencesExchanger global = new PreferencesExchanger();
	private boolean lenient;

	public static PreferencesExchanger getGlobalInstance(){
		return global;
	}

	// lenient: unknown nodes, unknown keys and bad values are skipped instead of failing
	public void setLenient(boolean lenient){
		this.lenient = lenient;
	}

	public NodeDescription loadPreferencesMetaData(InputStream in) throws FileFormatException, IOException{
		return describe(parse(in), "");
	}

	public void loadPreferences(Preferences target, InputStream in) throws FileFormatException, IOException{
		load(target, parse(in));
	}

	// writes the values set (put or loaded) in the tree
	public void storePreferences(Preferences source, OutputStream out) throws IOException{
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<preferences>\n");
		store(source, w, "\t");
		w.write("</preferences>\n");
		w.flush();
	}

	private Element parse(InputStream in) throws FileFormatException, IOException{
		try{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // fail without printing
			return builder.parse(in).getDocumentElement();
		}catch(SAXException | ParserConfigurationException ex){
			throw new FileFormatException("Malformed preferences XML: " + ex.getMessage(), ex);
		}
	}

	private NodeDescription describe(Element e, String name) throws FileFormatException{
		NodeDescription d = new NodeDescription(name, e.hasAttribute("title") ? e.getAttribute("title") : name);
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if(!(n instanceof Element))
				continue;
			Element c = (Element)n;
			if(c.getTagName().equals("node"))
				d.addChild(describe(c, c.getAttribute("name")));
			else if(c.getTagName().equals("key")){
				Class type = type(c.getAttribute("type"));
				try{
					d.addKey(c.getAttribute("name"), type, c.hasAttribute("default") ? parseValue(type, c.getAttribute("default")) : null);
				}catch(IllegalArgumentException ex){
					throw new FileFormatException("Bad default of key " + c.getAttribute("name"), ex);
				}
			}else
				throw new FileFormatException("Unknown element <" + c.getTagName() + ">");
		}
		return d;
	}

	private static Class type(String name) throws FileFormatException{
		switch(name){
			case "boolean": return Boolean.class;
			case "int": return Integer.class;
			case "string": return String.class;
			case "color": return Color.class;
			default: throw new FileFormatException("Unknown key type: " + name);
		}
	}

	private static Object parseValue(Class type, String text){
		if(type == Boolean.class){
			if(!text.trim().equals("true") && !text.trim().equals("false"))
				throw new IllegalArgumentException("Not a boolean: " + text);
			return Boolean.valueOf(text.trim());
		}
		if(type == Integer.class)
			return Integer.valueOf(text.trim());
		if(type == Color.class)
			return Color.decode(text.trim());
		return text;
	}

	private void load(Preferences target, Element e) throws FileFormatException{
		NodeDescription d = target.getMetaData();
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if(!(n instanceof Element))
				continue;
			Element c = (Element)n;
			if(c.getTagName().equals("node")){
				String name = c.getAttribute("name");
				if(d.getChild(name) != null)
					load(target.node(name), c);
				else if(!lenient)
					throw new FileFormatException("Unknown node: " + name);
			}else if(c.getTagName().equals("value")){
				String key = c.getAttribute("key");
				Class type = d.getType(key);
				if(type == null){
					if(!lenient)
						throw new FileFormatException("Unknown key: " + key);
					continue;
				}
				try{
					target.put(key, "true".equals(c.getAttribute("null")) ? null : parseValue(type, c.getTextContent()));
				}catch(IllegalArgumentException ex){
					if(!lenient)
						throw new FileFormatException("Bad value of key " + key, ex);
				}
			}else if(!lenient)
				throw new FileFormatException("Unknown element <" + c.getTagName() + ">");
		}
	}

	private void store(Preferences p, Writer w, String indent) throws IOException{
		Object[][] entries;
		Preferences[] kids;
		synchronized(p){
			entries = new Object[p.values.size()][];
			int i = 0;
			for(Map.Entry<String, Object> en : p.values.entrySet())
				entries[i++] = new Object[]{ en.getKey(), en.getValue() };
			kids = p.children.values().toArray(new Preferences[0]);
		}
		for(Object[] en : entries){
			w.write(indent + "<value key=\"" + escape((String)en[0]) + "\"");
			Object v = en[1];
			if(v == null)
				w.write(" null=\"true\"/>\n");
			else
				w.write(">" + escape(v instanceof Color ? String.format("#%06x", ((Color)v).getRGB() & 0xffffff) : v.toString()) + "</value>\n");
		}
		for(Preferences child : kids)
			if(hasValues(child)){
				w.write(indent + "<node name=\"" + escape(child.getName()) + "\">\n");
				store(child, w, indent + "\t");
				w.write(indent + "</node>\n");
			}
	}

	private static boolean hasValues(Preferences p){
		synchronized(p){
			if(!p.values.isEmpty())
				return true;
			for(Preferences child : p.children.values())
				if(hasValues(child))
					return true;
		}
		return false;
	}

	private static String escape(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
