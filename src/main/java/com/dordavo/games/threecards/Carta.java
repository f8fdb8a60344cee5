package com.dordavo.games.threecards;

/**
 * A card, known by its name: a card image (win_card, lose_card) or an add-on key.
 */
public class Carta {
	private String nome;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Returns the same field as getNome; the two getters never differ.
	 */
	public String getCarta() {
		return nome;
	}
}
