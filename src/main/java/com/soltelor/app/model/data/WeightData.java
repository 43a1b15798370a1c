package com.soltelor.app.model.data;

public class WeightData {
}
