package com.soltelor.app.model.data.home;

public class HomeData {
}
