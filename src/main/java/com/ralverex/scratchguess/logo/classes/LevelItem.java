/*
 * A plain mutable holder for one question: answer texts, an image name, three hints, the ids that
 * place it (database id, pack, level) and the player's progress (coins, stars, scratch bytes,
 * answered flag). It has only getters and setters, with no checks, so every rule about these
 * values lives in the code that fills and reads it.
 */
package com.ralverex.scratchguess.logo.classes;

import java.io.Serializable;

/**
 * One question of a level, filled from the questions database and the answers database.
 * Serializable, so LevelItemsActivity can hand the whole list to GuessActivity as bytes.
 */
public class LevelItem implements Serializable {

	/**
	 * Keeps serialized lists readable across rebuilds while the fields stay compatible; changing
	 * this makes previously serialized lists fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String correctAnswer1;
	private String correctAnswer2;
	private String image;
	private String hint1;
	private String hint2;
	private String hint3;
	/**
	 * These boxed ids start as null, so their getters return null until set, and unboxing them
	 * before that throws NullPointerException.
	 */
	private Integer staticDbID;
	private Integer pack;
	private Integer level;
	/**
	 * Progress starts at 0 coins, 0 stars and not answered, so an item with no saved answer reads
	 * as unearned.
	 */
	private Integer coins = 0;
	private Integer stars = 0;
	/**
	 * Null until a stroke is set; the getter hands out this same array, so a caller that changes
	 * it changes the item.
	 */
	private byte[] scratchPath;
	private Boolean answered = false;

	public String getCorrectAnswer1() {
		return correctAnswer1;
	}

	public void setCorrectAnswer1(String correctAnswer1) {
		this.correctAnswer1 = correctAnswer1;
	}

	public String getCorrectAnswer2() {
		return correctAnswer2;
	}

	public void setCorrectAnswer2(String correctAnswer2) {
		this.correctAnswer2 = correctAnswer2;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHint1() {
		return hint1;
	}

	public void setHint1(String hint1) {
		this.hint1 = hint1;
	}

	public String getHint2() {
		return hint2;
	}

	public void setHint2(String hint2) {
		this.hint2 = hint2;
	}

	public String getHint3() {
		return hint3;
	}

	public void setHint3(String hint3) {
		this.hint3 = hint3;
	}

	public Integer getStaticDbID() {
		return staticDbID;
	}

	public void setStaticDbID(Integer staticDbID) {
		this.staticDbID = staticDbID;
	}

	public Integer getPack() {
		return pack;
	}

	public void setPack(Integer pack) {
		this.pack = pack;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getCoins() {
		return coins;
	}

	public void setCoins(Integer coins) {
		this.coins = coins;
	}

	public Integer getStars() {
		return stars;
	}

	public void setStars(Integer stars) {
		this.stars = stars;
	}

	public byte[] getScratchPath() {
		return scratchPath;
	}

	public void setScratchPath(byte[] scratchPath) {
		this.scratchPath = scratchPath;
	}

	public Boolean getAnswered() {
		return answered;
	}

	public void setAnswered(Boolean answered) {
		this.answered = answered;
	}
}
