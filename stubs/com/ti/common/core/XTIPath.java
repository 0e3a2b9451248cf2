// Stand-in for the maker's common core plug-in (com.ti.common.core), which no registry serves:
// a serializable path that answers every IPath method as an Eclipse Path of the same text would.
package com.ti.common.core;

import java.io.File;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class XTIPath implements IPath, Serializable {

    private static final long serialVersionUID = 1L;

    /** What is serialized: the path in portable form. */
    private final String portable;
    private final transient IPath path;

    private XTIPath(IPath path) {
        this.path = path;
        this.portable = path.toPortableString();
    }

    public static XTIPath fromOSString(String pathString) {
        return new XTIPath(Path.fromOSString(pathString));
    }

    private static XTIPath wrap(IPath path) {
        return path instanceof XTIPath ? (XTIPath) path : new XTIPath(path);
    }

    private static IPath unwrap(IPath path) {
        return path instanceof XTIPath ? ((XTIPath) path).path : path;
    }

    private Object readResolve() {
        return new XTIPath(Path.fromPortableString(portable));
    }

    @Override
    public IPath addFileExtension(String extension) {
        return wrap(path.addFileExtension(extension));
    }

    @Override
    public IPath addTrailingSeparator() {
        return wrap(path.addTrailingSeparator());
    }

    @Override
    public IPath append(String tail) {
        return wrap(path.append(tail));
    }

    @Override
    public IPath append(IPath tail) {
        return wrap(path.append(unwrap(tail)));
    }

    @Override
    public Object clone() {
        return this;
    }

    /**
     * Equal only to another XTIPath holding an equal path; an Eclipse Path compares equal only to
     * a Path, so this object and a plain Path of the same text never equal each other.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof XTIPath && path.equals(((XTIPath) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String getDevice() {
        return path.getDevice();
    }

    @Override
    public String getFileExtension() {
        return path.getFileExtension();
    }

    @Override
    public boolean hasTrailingSeparator() {
        return path.hasTrailingSeparator();
    }

    @Override
    public boolean isAbsolute() {
        return path.isAbsolute();
    }

    @Override
    public boolean isEmpty() {
        return path.isEmpty();
    }

    @Override
    public boolean isPrefixOf(IPath anotherPath) {
        return path.isPrefixOf(unwrap(anotherPath));
    }

    @Override
    public boolean isRoot() {
        return path.isRoot();
    }

    @Override
    public boolean isUNC() {
        return path.isUNC();
    }

    @Override
    public boolean isValidPath(String pathString) {
        return path.isValidPath(pathString);
    }

    @Override
    public boolean isValidSegment(String segment) {
        return path.isValidSegment(segment);
    }

    @Override
    public String lastSegment() {
        return path.lastSegment();
    }

    @Override
    public IPath makeAbsolute() {
        return wrap(path.makeAbsolute());
    }

    @Override
    public IPath makeRelative() {
        return wrap(path.makeRelative());
    }

    @Override
    public IPath makeRelativeTo(IPath base) {
        return wrap(path.makeRelativeTo(unwrap(base)));
    }

    @Override
    public IPath makeUNC(boolean toUNC) {
        return wrap(path.makeUNC(toUNC));
    }

    @Override
    public int matchingFirstSegments(IPath anotherPath) {
        return path.matchingFirstSegments(unwrap(anotherPath));
    }

    @Override
    public IPath removeFileExtension() {
        return wrap(path.removeFileExtension());
    }

    @Override
    public IPath removeFirstSegments(int count) {
        return wrap(path.removeFirstSegments(count));
    }

    @Override
    public IPath removeLastSegments(int count) {
        return wrap(path.removeLastSegments(count));
    }

    @Override
    public IPath removeTrailingSeparator() {
        return wrap(path.removeTrailingSeparator());
    }

    @Override
    public String segment(int index) {
        return path.segment(index);
    }

    @Override
    public int segmentCount() {
        return path.segmentCount();
    }

    @Override
    public String[] segments() {
        return path.segments();
    }

    @Override
    public IPath setDevice(String device) {
        return wrap(path.setDevice(device));
    }

    @Override
    public File toFile() {
        return path.toFile();
    }

    @Override
    public String toOSString() {
        return path.toOSString();
    }

    @Override
    public String toPortableString() {
        return path.toPortableString();
    }

    @Override
    public String toString() {
        return path.toString();
    }

    @Override
    public IPath uptoSegment(int count) {
        return wrap(path.uptoSegment(count));
    }
}
