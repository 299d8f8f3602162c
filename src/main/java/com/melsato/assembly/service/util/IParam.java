/*
 * Empty marker interface that declares no methods.
 */
package com.melsato.assembly.service.util;

public interface IParam
{
}
