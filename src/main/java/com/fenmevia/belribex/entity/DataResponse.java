package com.fenmevia.belribex.entity;

/** The answer of token/refresh: an ApiResult whose data is the new token set. */
public class DataResponse extends ApiResult<TokenResult> {
}
