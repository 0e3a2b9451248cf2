// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which only runs inside a started
// Eclipse platform: a plain, minimal replacement with the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IResourceRuleFactory {

    /** The rule that builds run under. */
    ISchedulingRule buildRule();
}
