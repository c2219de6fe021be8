/*
 * Builds the card's JSON with Gson from a url and a title, storing the title under the key
 * content; readers get both values back through the getters.
 */
package org.lanvavo.college.entity;

import com.google.gson.Gson;

/**
 * A greeting card carried in a chat message's extra as JSON: the card page's url and its title,
 * shown as the content.
 */
public class GreetingCard {

	private String url;
	private String content;

	public static String toJsonString(String url, String title) {
		GreetingCard card = new GreetingCard();
		card.url = url;
		card.content = title;
		return new Gson().toJson(card);
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
