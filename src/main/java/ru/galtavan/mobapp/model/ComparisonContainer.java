package ru.galtavan.mobapp.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Контейнер с информацией, необходимой для сравнения моделей
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComparisonContainer {
	/*Группа полей для сравнения*/
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ComparisonGroup {
		/*Наименование группы полей*/
		public String title;

		/*Поле для сравнения*/
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Field {//Описание поля, по которому идет сравнение
			/*Группа моделей*/
			public String group;

			/*Наименование поля*/
			public String name;
		};

		public List<Field> fields;
	};
	
	/**
	 * Inside this class ComparisonGroup means the nested type, not the top-level ComparisonGroup
	 * in this package.
	 */
	public List<ComparisonGroup> groups;
	public ComparisonItemList models;
};
