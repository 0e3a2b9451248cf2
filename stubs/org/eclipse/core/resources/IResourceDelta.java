// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

/** Only named as a type by the project's listener interfaces. */
public interface IResourceDelta {
}
