/*
 * Immutable cast or crew entry pairing a name and character name with a role enum.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

public final class TalentListElement extends ElrorixData {

	public enum ARTIST_TYPE {
		DIRECTOR, WRITER, ACTOR, UNKOWN;

		/**
		 * Case-insensitive: 'actor' and 'Actor' both give ACTOR, and other strings give UNKOWN. A
		 * null type throws NullPointerException from toUpperCase, so the role passed in must not
		 * be null.
		 */
		protected static ARTIST_TYPE match(String type) {
			return (DIRECTOR.name().equals(type.toUpperCase())) ? DIRECTOR : (WRITER.name().equals(type.toUpperCase())) ? WRITER : (ACTOR.name()
					.equals(type.toUpperCase())) ? ACTOR : UNKOWN;
		}
	}

	@SerializedName("name")
	private final String name;
	@SerializedName("role")
	private final ARTIST_TYPE role;
	@SerializedName("character_name")
	private final String character_name;

	public TalentListElement(String name, String role, String character_name) {
		this.name = name;
		this.role = ARTIST_TYPE.match(role);
		this.character_name = character_name;
	}

	public ARTIST_TYPE getType() {
		return role;
	}

	public String getCharacter_name() {
		return character_name;
	}

	public String getName() {
		return name;
	}

}
