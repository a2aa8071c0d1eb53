/*
 * Puts off opening the real stream until the first read, skip or available call, then forwards
 * each call to it. A reset with no counted mark closes and drops that stream, so the next access
 * opens a fresh one through openStream.
 */
package com.melmevex.gwifi.library.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 延迟加载InputStream
 */
public abstract class LazyInputStream extends InputStream {
	private InputStream delegate;
	/**
	 * Counts marks taken on an open delegate, and each reset uses up one.
	 */
	private int markCount;

	protected abstract InputStream openStream();

	private InputStream resolveDelegate() {
		if (delegate == null) {
			delegate = openStream();
		}
		return delegate;
	}

	@Override
	public int available() throws IOException {
		return resolveDelegate().available();
	}

	@Override
	public void close() throws IOException {
		// A stream that was never opened is not opened just to be closed.
		if (delegate != null) {
			resolveDelegate().close();
		}
	}

	@Override
	public void mark(int readlimit) {
		// A mark made before the delegate exists is ignored and not counted, so a later reset
		// reopens from the start.
		if (delegate != null) {
			delegate.mark(readlimit);
			markCount++;
		}
	}

	@Override
	public boolean markSupported() {
		return delegate != null ? delegate.markSupported() : false;
	}

	@Override
	public int read() throws IOException {
		return resolveDelegate().read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return resolveDelegate().read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return resolveDelegate().read(buffer, offset, length);
	}

	@Override
	public void reset() throws IOException {
		if (markCount == 0) {
			if (delegate != null) {
				delegate.close();
			}
			delegate = null;
		} else {
			resolveDelegate().reset();
			markCount--;
		}
	}

	@Override
	public long skip(long n) throws IOException {
		return resolveDelegate().skip(n);
	}
}
