/*
 * Holds a token, its expiration and a refresh token, all as Strings, with no parsing of the
 * expiration.
 */
package com.fenmevia.belribex.entity;

public final class TokenResult {
    private String token;
    private String expiration;
    private String refreshToken;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getExpiration() {
        return this.expiration;
    }

    public final void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public final String toString() {
        // Prints all three values in quotes, for example TokenResult{token='a', expiration='b',
        // refreshToken='c'}; a null field prints as null inside the quotes.
        return "TokenResult{" +
                "token='" + token + '\'' +
                ", expiration='" + expiration + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
