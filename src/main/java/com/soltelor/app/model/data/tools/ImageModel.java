package com.soltelor.app.model.data.tools;

public class ImageModel {
}
