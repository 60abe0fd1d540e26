// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Metadata of one object type: id, attribute names, reference name to target pool. Serialized by (metadata, id). */
public abstract class OmeaPool implements Serializable {
	private final transient OmeaMetaData metaData;
	private final String id;
	private final List<String> attributes;
	protected final Map<String, String> references = new LinkedHashMap<>();

	/** refs: pairs of reference name and target pool id. */
	protected OmeaPool(OmeaMetaData metaData, String id, String attributes, String... refs) {
		this.metaData = metaData;
		this.id = id;
		this.attributes = attributes.isEmpty() ? List.of() : Arrays.asList(attributes.split(" "));
		for (int i = 0; i < refs.length; i += 2) {
			references.put(refs[i], refs[i + 1]);
		}
	}

	public String getId() { return id; }
	public OmeaMetaData getMetaData() { return metaData; }
	public boolean isAttribute(String name) { return attributes.contains(name); }
	public boolean isReference(String name) { return references.containsKey(name); }
	public Collection<String> getAttributes() { return attributes; }
	public Collection<String> getReferences() { return references.keySet(); }
	/** Target pool of a reference, or null. */
	public OmeaPool getReferencePool(String name) {
		String target = references.get(name);
		return target == null ? null : metaData.getPool(target);
	}

	public String toString() { return id; }

	protected Object writeReplace() { return new Ref(metaData.getClass().getName(), id); }

	private static class Ref implements Serializable {
		final String metaData, id;
		Ref(String metaData, String id) { this.metaData = metaData; this.id = id; }
		Object readResolve() throws java.io.ObjectStreamException {
			try {
				return ((OmeaMetaData) Class.forName(metaData).getMethod("getInstance").invoke(null)).getPool(id);
			} catch (ReflectiveOperationException e) {
				throw new java.io.InvalidObjectException("no pool " + metaData + "/" + id);
			}
		}
	}
}
