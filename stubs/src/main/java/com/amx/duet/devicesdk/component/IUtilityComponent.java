// Stand-in for the Duet SDK's utility component type.
package com.amx.duet.devicesdk.component;

public interface IUtilityComponent {
}
