package com.sysavio.watchpoint.pmm.title.license;

/**
 * What a licence check is about (e.g. the content class of the title to create).
 */
public final class LicenseFilter {

	private final String contentClassName;

	private LicenseFilter(Builder builder) {
		this.contentClassName = builder.contentClassName;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getContentClassName() {
		return contentClassName;
	}

	public static final class Builder {

		private String contentClassName;

		private Builder() {
		}

		public Builder setContentClassName(String contentClassName) {
			this.contentClassName = contentClassName;
			return this;
		}

		public LicenseFilter build() {
			return new LicenseFilter(this);
		}
	}
}
