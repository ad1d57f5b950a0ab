// Stand-in for the plug-in runtime's id visitor type of the ad SDK (not served).
package com.bytedance.pangle.res.archive;

public interface ResourceVisitor {
    /**
     * Returns the id to write in place of oldId.
     */
    int remap(int oldId);

    /**
     * Whether the named archive entry is to be rewritten.
     */
    boolean contains(String entryName);
}
