package com.soltelor.app.model.protocol.oss;

/**
 * OSS upload credentials from the key server: access key ak, secret sk, bucket and its host
 * name (cname).
 */
public class OssKey {

	private String ak;
	private String sk;
	private String bucket;
	private String cnName;

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
}
