package com.soltelor.app.model.data.shake;

public class ShakeRewardBean {
}
