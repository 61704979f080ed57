package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Статическая страница информации о ульмарте
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutGaltavanStaticPage {
	/**
	 * Заголовок
	 */
	public String header;
	/**
	 * Тело
	 */
	public String body;
	/**
	 * Активность
	 */
	public int active;
	/**
	 * Название
	 */
	public String title;
	/**
	 * Ссылка для перенаправления
	 */
	public String redirectUrl;
}
