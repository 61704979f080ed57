/*
 * Holds a list of Banner objects together with an integer delay, read from JSON.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerList {
	public ArrayList<Banner> banners;
	public int delay;
}
