namespace java com.ralvalor.thrift.datatype

// Reply of every service call: an errcode of ReturnValues, a value and an ext.
struct ResStr {
    1: i32 res,
    2: string value,
    3: string ext
}
