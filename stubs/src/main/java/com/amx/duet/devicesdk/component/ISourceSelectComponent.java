// Stand-in for the Duet SDK's source select component type.
package com.amx.duet.devicesdk.component;

public interface ISourceSelectComponent {
}
