package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutGaltavanInfo {
	/**
	 * id
	 */
	public int id;
	
	/**
	 * id родителя
	 */
	public int parentId;
	
	/**
	 * уровень вложенности
	 */
	public int level;

	/**
	 * порядок
	 */
	public int order;
	
	/**
	 * алиас
	 */
	public String alias;
	
	/**
	 * заголовок
	 */
	public String title;
	
	/**
	 * описание
	 */
	public String description;
	
	/**
	 * ссылка на изображение
	 */
	public String imageUrl;
}
