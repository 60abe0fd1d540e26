// Stand-in for the maker's library class, written from its callers here.
package palio.services;

/** Requests of the palio.commons service. */
public class ServiceCenter {
	/** {COMMONS_PASSWD, DesignerUser(login), old password, new password} -> CONFIRMATION. */
	public static final String COMMONS_PASSWD = "palio.commons.password";
	/** -> String[] instance names (anonymous allowed). */
	public static final String COMMONS_INSTANCES = "palio.commons.instances";
	/** -> String server version (anonymous allowed). */
	public static final String COMMONS_VERSION = "palio.commons.version";
}
