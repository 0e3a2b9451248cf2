// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** A project's path variables: names with URI values. */
final class PathVariableManager implements IPathVariableManager {

    private final Map<String, URI> values = new HashMap<String, URI>();

    @Override
    public String convertFromUserEditableFormat(String userFormat, boolean locationFormat) {
        int end = userFormat.indexOf('}');
        if (userFormat.startsWith("${") && end != -1) { //$NON-NLS-1$
            return userFormat.substring(2, end) + userFormat.substring(end + 1);
        }
        return userFormat;
    }

    @Override
    public synchronized URI resolveURI(URI uri) {
        if (uri == null || uri.isAbsolute() || uri.getRawPath() == null) {
            return uri;
        }
        String path = uri.getRawPath();
        int separator = path.indexOf('/');
        String name = separator == -1 ? path : path.substring(0, separator);
        URI value = values.get(name);
        if (value == null) {
            return uri;
        }
        if (separator == -1) {
            return value;
        }
        String base = value.toString();
        return URI.create(base + (base.endsWith("/") ? "" : "/") + path.substring(separator + 1)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public synchronized URI getURIValue(String name) {
        return values.get(name);
    }

    @Override
    public synchronized void setURIValue(String name, URI value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }
}
