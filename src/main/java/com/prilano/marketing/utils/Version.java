package com.prilano.marketing.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Generic Version class that implements serializable and comparable.
 */
public class Version implements Serializable, Comparable<Version> {

	private static final long serialVersionUID = 1L;

	/**
	 * Splits on literal dots, so "1.2.3" gives three tokens.
	 */
	private static final Pattern _versionParsePattern = Pattern.compile("\\.");

	private int _major;
	private int _minor;
	private int _revision;

	public Version() {
		this(0, 0, 0);
	}

	public Version(int major, int minor) {
		this(major, minor, 0);
	}

	public Version(int major, int minor, int revision) {
		_major = major;
		_minor = minor;
		_revision = revision;
	}

	public int getMajor() {
		return _major;
	}

	public int getMinor() {
		return _minor;
	}

	public int getRevision() {
		return _revision;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			Version other = (Version) obj;
			return other == this || (_major == other._major && _minor == other._minor && _revision == other._revision);
		}
		return false;
	}

	@Override
	public int hashCode() {
	    // For example, 1.2.3 hashes to (1*37+2)*37+3 = 1446.
	    int hash = _major;
	    hash = 37 * hash + _minor;
	    hash = 37 * hash + _revision;
	    return hash;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("%d.%d.%d", _major, _minor, _revision);
	}

	/**
	 * Returns a compacted version string.
	 * <ul>
	 *   <li>If major, minor, and revision are all <code>0</code>, the string returned will be <code>"0"</code></li>
	 *   <li>If minor and revision are both <code>0</code>, the string returned will be of the form <code>"major"</code></li>
	 *   <li>If revision is <code>0</code>, the string returned will be of the form <code>"major.minor"</code></li>
	 *   <li>Otherwise, the string returned will be of the form <code>"major.minor.revision"</code></li>
	 * </ul>
	 * @return a compacted version string
	 */
	public String toCompactString() {
		String text = String.valueOf(_major);
		if ((_minor != 0) || (_revision != 0)) {
			text += "." + _minor;
			if (_revision != 0) {
				text += "." + _revision;
			}
		}
		return text;
	}
	
	/**
	 * Missing parts stay 0, and tokens after the third are ignored. Parsing stops at the first
	 * non-numeric token but keeps the parts already read, so "2.x.5" gives 2.0.0. A null string
	 * throws from split.
	 */
	public static Version fromString(String versionString) {
		Version version = new Version();
		String[] tokens = _versionParsePattern.split(versionString);
		try {
			if (tokens.length > 0) {
				version._major = Integer.parseInt(tokens[0]);
				if (tokens.length > 1) {
					version._minor = Integer.parseInt(tokens[1]);
					if (tokens.length > 2) {
						version._revision = Integer.parseInt(tokens[2]);
					}
				}
			}				
		} catch (NumberFormatException ignored) { }
		return version;
	}

	/**
	 * Orders by major, then minor, then revision. This agrees with equals.
	 */
	@Override
	public int compareTo(Version version) {
		return (_major != version._major) ? _major - version._major :
		(_minor != version._minor) ? _minor - version._minor :
		_revision - version._revision;
	}

	/**
	 * Writes a long followed by three ints. readObject must read the same sequence in the same
	 * order, and it discards the leading long.
	 */
	private void writeObject(ObjectOutputStream output) throws IOException {
		output.writeLong(serialVersionUID);
		output.writeInt(_major);
		output.writeInt(_minor);	
		output.writeInt(_revision);
	}
	
	private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
		input.readLong();
		_major = input.readInt();
		_minor = input.readInt();
		_revision = input.readInt();
	}


}
