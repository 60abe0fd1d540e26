/*
 * Holds per-service versioner state: a read-only flag, plus Versions and VersionFiles views
 * created on first request that all share this environment.
 */
package solvitix.types;

import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;
import palio.services.portal.agents.VersionerMetaData;

public class VersionerEnvironment extends OmeaEnvironment {
    private final boolean readonly;

    public boolean isReadonly() { return readonly; }

    public VersionerEnvironment(String service, Session session, boolean readonly) {
        super(VersionerMetaData.getInstance(), service, session);
        this.readonly = readonly;
    }


    /**
     * Each accessor builds its view once and then returns the same instance.
     */
    private Versions versions = null;
    public Versions versions() {
        if (versions == null) versions = new Versions(this);
        return versions;
    }

    private VersionFiles files = null;
    public VersionFiles files() {
        if (files == null) files = new VersionFiles(this);
        return files;
    }
}
