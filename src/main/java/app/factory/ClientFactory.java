/*
 * Builds a ContextHolder from a context, scope and cache, turning a CreationException from its
 * constructor into an InitException for callers.
 */
package app.factory;

import core.ContextHolder;

import android.content.Context;

import java.util.LinkedHashSet;

import errors.CreationException;
import errors.InitException;

public final class ClientFactory {
    public static ContextHolder create(Context context, Object scope, LinkedHashSet cache) throws InitException {
        try {
            return new ContextHolder(context, scope, cache);
        } catch (CreationException e) {
            throw new InitException(e);
        }
    }
}
