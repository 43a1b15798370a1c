package com.soltelor.app.model.data.dynamic;

public class DynamicTagListBean {
}
