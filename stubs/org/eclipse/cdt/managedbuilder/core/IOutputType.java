// Stand-in for the CDT managed build (the host), not CDT's code.
package org.eclipse.cdt.managedbuilder.core;

public interface IOutputType extends IBuildObject {
    /**
     * @return null when none were set
     */
    String[] getOutputNames();

    /**
     * @param names the names, separated by ';'
     */
    void setOutputNames(String names);
}
