// Stand-in for the IxteDex native solver engine, which cannot be had here: a plain C++ JNI library
// behind ixtedex.IxteDexJNI, written from its Java callers. It keeps its own model, values,
// parameters, phases and statistics, and solves with a seeded random local search.
#include <jni.h>
#include <algorithm>
#include <chrono>
#include <climits>
#include <cmath>
#include <cstdio>
#include <cstring>
#include <deque>
#include <fstream>
#include <iomanip>
#include <map>
#include <random>
#include <set>
#include <sstream>
#include <string>
#include <type_traits>
#include <vector>
using namespace std;
typedef long double R;

struct Fail {}; // thrown once a Java exception is pending: the JNI entry point returns at once
struct Hook { jobject a, b; }; // global references: IxteDex class, or IxteDex object and callback
static JavaVM* vm;
static jlong exPtr, exRef;
static thread_local const char* cur = "";
static const char* STATES[] = {"Modeling", "Running", "Paused", "Stopped"};
static const char* STATUS[] = {"Inconsistent", "Infeasible", "Feasible", "Optimal"};
enum { ITERATIONS, MOVES, ACCEPTED, IMPROVING, REJECTED, INFEASIBLE }; // statistics
enum Op { Bool, Float, Const, Sum, Sub, Prod, Max, Min, Eq, Neq, Geq, Leq, Gt, Lt, If, Not, And, Or, Xor, Abs, Dist, Div,
	Mod, Array, At, Scalar, Ceil, Floor, Round, Sqrt, Log, Exp, Pow, Cos, Sin, Tan, Int, Piecewise, List, Count, IndexOf,
	Partition, Disjoint, NativeFunction, Call, Function, Argument, Range, Contains, Set };
static const char* NAMES[] = {"Bool", "Float", "Const", "Sum", "Sub", "Prod", "Max", "Min", "Eq", "Neq", "Geq", "Leq",
	"Gt", "Lt", "If", "Not", "And", "Or", "Xor", "Abs", "Dist", "Div", "Mod", "Array", "At", "Scalar", "Ceil", "Floor",
	"Round", "Sqrt", "Log", "Exp", "Pow", "Cos", "Sin", "Tan", "Int", "Piecewise", "List", "Count", "IndexOf",
	"Partition", "Disjoint", "NativeFunction", "Call", "Function", "Argument", "Range", "Contains", "Set"};
// Value type of each operator: b bool, i integer, d real, a array, c collection, f function, x from the operands.
static const char TYPES[] = "bdxxxxxxbbbbbbxbbbbxxdxaxxiiidddddddidciibbfdfiabc";
// Operands of each operator, checked by close_model: n number, i integer, b bool, a array, c collection, C array or
// collection, f function, k integer constant, K constant, . anything; x* repeats x; 0: not evaluated here.
static const char* SIG[] = {"", "KK", "", "n*", "nn", "n*", "nn*", "nn*", "nn", "nn", "nn", "nn", "nn", "nn", "bnn",
	"b", "b*", "b*", "b*", "n", "nn", "nn", "nn", ".*", "Ci", "aa", "n", "n", "n", "n", "n", "n", "nn", "n", "n", "n",
	"kk", "aan", "k", "C", "ci", "cc*", "cc*", "", "f.*", 0, 0, "ii", "ci", "k"};
static bool dec(int p) { return p == Bool || p == Float || p == Int || p == List || p == Set; }
static bool leaf(int p) { return dec(p) || p == Const || p == NativeFunction || p == Function || p == Argument; }
static size_t need(int p) { // least number of operands
	size_t m = 0;
	for (const char* c = SIG[p]; c && *c; c++) m += *c != '*' && c[1] != '*';
	return m;
}

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* v, void*) { vm = v; return JNI_VERSION_1_6; }
static JNIEnv* J() { JNIEnv* e; vm->GetEnv((void**)&e, JNI_VERSION_1_6); return e; }
static void jcheck() { if (J()->ExceptionCheck()) throw Fail(); }

// Raises an LSException in the Java caller through the registered exception hook.
[[noreturn]] static void fail(const string& m, int code = 0, int line = __builtin_LINE()) {
	string f = cur;
	for (size_t i; (i = f.find("_1")) != string::npos;) f.erase(i + 1, 1);
	((void (*)(jlong, int, const char*, const char*, int))exPtr)(exRef, code, m.c_str(), f.c_str(), line);
	throw Fail();
}
static void exHook(jlong ref, int code, const char* m, const char* fn, int line) {
	JNIEnv* e = J();
	jclass c = (jclass)((Hook*)ref)->a;
	e->CallStaticVoidMethod(c, e->GetStaticMethodID(c, "exceptionHook", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"),
		code, e->NewStringUTF(m), e->NewStringUTF("ixtedexnativejava.cpp"), e->NewStringUTF(fn), line);
}

// The engine calls back into Java through these hooks, with the record made by create_java_*_hook.
static void cbHook(jlong ref, jint type) {
	JNIEnv* e = J();
	Hook* h = (Hook*)ref;
	static jmethodID m = e->GetMethodID(e->GetObjectClass(h->a), "callbackHook", "(ILixtedex/LSCallback;)V");
	e->CallVoidMethod(h->a, m, type, h->b);
}
static double nfHook(jlong ref, jlong buffer) {
	JNIEnv* e = J();
	Hook* h = (Hook*)ref;
	static jmethodID m = e->GetMethodID(e->GetObjectClass(h->a), "nativeFunctionHook", "(JLixtedex/LSNativeFunction;)D");
	return e->CallDoubleMethod(h->a, m, buffer, h->b);
}
static jlong hook(JNIEnv* e, jobject a, jobject b) { return (jlong) new Hook{e->NewGlobalRef(a), e->NewGlobalRef(b)}; }

static string str(jobject sb) {
	JNIEnv* e = J();
	jstring js = (jstring)e->CallObjectMethod(sb, e->GetMethodID(e->GetObjectClass(sb), "toString", "()Ljava/lang/String;"));
	const char* c = e->GetStringUTFChars(js, 0);
	string r = c;
	e->ReleaseStringUTFChars(js, c);
	return r;
}
static void put(jobject sb, const string& v) {
	JNIEnv* e = J();
	e->CallObjectMethod(sb, e->GetMethodID(e->GetObjectClass(sb), "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;"), e->NewStringUTF(v.c_str()));
}
static string num(double x) { // shortest text that reads back as the same double
	for (int p = 15;; p++) {
		ostringstream s;
		s << setprecision(p) << x;
		if (p == 17 || strtod(s.str().c_str(), 0) == x) return s.str();
	}
}
static jlong L(R x) { return x >= 9.2e18L ? LLONG_MAX : x <= -9.2e18L ? LLONG_MIN : (jlong)x; }
// A value: bools and integers are whole numbers in x, arrays and collections hold their items in a.
struct V {
	char t = 'i';
	bool u = false;
	R x = 0;
	vector<V> a;
	template <class A> void io(A& f) { f & t & u & x & a; }
};
static string txt(const V& v) {
	if (v.t != 'a' && v.t != 'c') return v.t == 'd' ? num(v.x) : to_string(L(v.x));
	string s = "{";
	for (size_t k = 0; k < v.a.size(); k++) s += (k ? ", " : "") + txt(v.a[k]);
	return s + "}";
}
// An expression: operator, operand indices, value (own for decisions and constants, else computed at epoch ep).
struct E {
	int op;
	vector<int> o;
	V v;
	string name;
	long ep = -1;
	jlong fp = 0, fr = 0; // NativeFunction: hook function and record
	template <class A> void io(A& f) { f & op & o & v & name; } // a native function's hook is not saved
};

struct Obj { // expression, 1 when maximised, threshold (unset: never reached)
	int e, dir;
	R th;
	template <class A> void io(A& f) { f & e & dir & th; }
};
struct Phase { // obj -1: the last objective
	int time = 0;
	jlong iters = LLONG_MAX;
	int obj = -1;
	bool on = true;
	template <class A> void io(A& f) { f & time & iters & obj & on; }
};
struct Cb { int type; jlong p, r; }; // callback type, hook function and record
struct S {
	int state = 0; // LSState
	int seed = 0, threads = 0, time = 0, anneal = 1, verb = 1, tbd = 1, tbt = 1;
	jlong iters = LLONG_MAX, ibt = 10000;
	string log;
	vector<pair<string, string>> adv;
	vector<Obj> objs;
	deque<E> ex; // a deque keeps every value in place, so buffer handles stay valid while the solver lives
	vector<int> cons;
	long ep = 0; // bumped by every change of a decision or of the model: older computed values are stale
	map<int, pair<R, R>> ivm; // intervals of the closed model
	vector<Phase> phases;
	vector<Cb> cbs;
	jlong st[6] = {};
	double run = 0;
	volatile bool stopped = false;
	chrono::steady_clock::time_point t0;
	vector<int> causes;
	deque<deque<E>> old; // expressions of environments replaced by a load, kept for the buffers that point at them

	template <class A> void io(A& f) { f & seed & threads & time & iters & anneal & verb & tbd & tbt & ibt & log & adv & ex & cons & objs & phases & state; }
	bool valid() { // indices of a loaded environment
		auto in = [&](int k) { return k >= 0 && k < (int)ex.size(); };
		bool ok = all_of(cons.begin(), cons.end(), in);
		for (E& e : ex) ok &= e.op >= 0 && e.op <= Set && all_of(e.o.begin(), e.o.end(), in);
		for (Obj& o : objs) ok &= in(o.e);
		for (Phase& p : phases) ok &= p.obj < (int)objs.size();
		return ok;
	}

	void notRunning() { if (state == 1) fail("The solver is running"); }
	void pausedOrStopped() { if (state < 2) fail(string("The solver is ") + STATES[state] + ", not paused or stopped"); }
	string* param(const string& k) {
		for (auto& p : adv) if (p.first == k) return &p.second;
		return 0;
	}
	void set(const string& k, const string& v) {
		if (string* p = param(k)) *p = v;
		else adv.push_back({k, v});
	}
	string get(const string& k, const string& d) { string* p = param(k); return p ? *p : d; }
	E& at(int i) {
		if (i < 0 || i >= (int)ex.size()) fail("There is no expression " + to_string(i));
		return ex[i];
	}
	void modeling() {
		if (state) fail("The model is closed");
		ep++;
	}
	int add(int op, R x = 0, char t = 0) {
		modeling();
		if (op < 0 || op > Set) fail("There is no operator " + to_string(op));
		ex.push_back(E{op});
		V& v = ex.back().v;
		v.t = t ? t : op == Const ? 'i' : TYPES[op];
		v.x = x;
		v.u = op == Int || op == Float; // until set or closed
		return ex.size() - 1;
	}
	R dom(int i) { return ex[i].o.empty() ? 0 : ex[ex[i].o[0]].v.x; } // collections take values in 0..dom-1
	char ty(int i) { return TYPES[ex[i].op] == 'x' ? ev(i).t : TYPES[ex[i].op]; }
	char type(int i) { return at(i), ty(i); }
	bool fits(char c, int k) {
		char t = ty(k);
		return c == '.' || c == t || (c == 'n' && strchr("bid", t)) || (c == 'i' && t == 'b') || (c == 'C' && strchr("ac", t)) ||
			(toupper(c) == 'K' && ex[k].op == Const && (c == 'K' || t == 'i'));
	}
	void close() {
		modeling();
		for (size_t i = 0; i < ex.size(); i++) {
			E& e = ex[i];
			const char* p = SIG[e.op];
			auto bad = [&] { fail("Expression " + label(i) + " has wrong operands for " + NAMES[e.op]); };
			if (!p) fail(string(NAMES[e.op]) + " expressions are not evaluated by this engine");
			size_t j = 0;
			for (int k : e.o) {
				if (!p[j] || !fits(p[j], k)) bad();
				if (p[j + 1] != '*') j++;
			}
			while (p[j] && p[j + 1] == '*') j += 2;
			if (p[j]) bad();
		}
		state = 3;
		reset(false);
	}
	void reset(bool all) { // decisions (all, or those never set) to their lower bound, collections empty
		for (size_t i = 0; i < ex.size(); i++)
			if (dec(ex[i].op) && (all || ex[i].v.u)) ex[i].v = V{ex[i].v.t, false, iv(i).first};
		ep++;
	}
	void setv(int i, R x, bool real) {
		E& e = at(i);
		notRunning();
		if (real ? e.op != Float : e.op != Bool && e.op != Int)
			fail(string("Cannot set ") + (real ? "a real" : "an integer") + " value on expression " + label(i));
		e.v.x = x;
		e.v.u = false;
		ep++;
	}
	E& coll(int i) {
		E& e = at(i);
		notRunning();
		if (e.op != List && e.op != Set) fail("Expression " + label(i) + " is not a collection decision");
		ep++;
		return e;
	}
	V& ev(int i) {
		E& e = ex[i];
		if (leaf(e.op) || e.ep == ep) return e.v;
		vector<V*> o;
		for (int k : e.o) o.push_back(&ev(k));
		V& r = e.v;
		int p = e.op;
		size_t n = o.size();
		bool d = false;
		r.u = false;
		for (V* v : o) r.u |= v->u, d |= v->t == 'd';
		r.t = TYPES[p] == 'x' ? d ? 'd' : 'i' : TYPES[p];
		if (n < need(p)) r.u = true, n = 0, p = -1;
		R a = n ? o[0]->x : 0, b = n > 1 ? o[1]->x : 0, y = 0;
		switch (p) {
		case Sum: for (V* v : o) y += v->x; break;
		case Sub: y = a - b; break;
		case Prod: y = 1; for (V* v : o) y *= v->x; break;
		case Max: y = a; for (V* v : o) y = max(y, v->x); break;
		case Min: y = a; for (V* v : o) y = min(y, v->x); break;
		case Eq: y = a == b; break;
		case Neq: y = a != b; break;
		case Geq: y = a >= b; break;
		case Leq: y = a <= b; break;
		case Gt: y = a > b; break;
		case Lt: y = a < b; break;
		case If: {
			V& c = *o[a ? 1 : 2];
			r.t = o[1]->t == o[2]->t ? c.t : d ? 'd' : 'i';
			r.u = o[0]->u || c.u;
			r.a = c.a;
			y = c.x;
		} break;
		case Not: y = !a; break;
		case And: y = 1; for (V* v : o) y = y && v->x; break;
		case Or: for (V* v : o) y = y || v->x; break;
		case Xor: for (V* v : o) y = (y != 0) != (v->x != 0); break;
		case Abs: y = fabsl(a); break;
		case Dist: y = fabsl(a - b); break;
		case Div: r.u |= !b; y = a / b; break;
		case Mod: r.u |= !b; y = fmodl(a, b); break;
		case Array: r.a.resize(n); for (size_t k = 0; k < n; k++) r.a[k] = *o[k]; break;
		case At: {
			auto& A = o[0]->a;
			bool in = b >= 0 && b < A.size();
			r.u |= !in;
			if (A.size()) {
				V& c = A[in ? (size_t)b : 0];
				r.t = c.t;
				r.u |= c.u;
				r.a = c.a;
				y = c.x;
			}
		} break;
		case Scalar: {
			auto &A = o[0]->a, &B = o[1]->a;
			r.u |= A.size() != B.size();
			for (size_t k = 0; k < min(A.size(), B.size()); k++) {
				y += A[k].x * B[k].x;
				r.u |= A[k].u || B[k].u;
				if (A[k].t == 'd' || B[k].t == 'd') r.t = 'd';
			}
		} break;
		case Ceil: y = ceill(a); break;
		case Floor: y = floorl(a); break;
		case Round: y = roundl(a); break;
		case Sqrt: y = sqrtl(a); break;
		case Log: r.u |= a <= 0; y = logl(a); break;
		case Exp: y = expl(a); break;
		case Pow: y = powl(a, b); break;
		case Cos: y = cosl(a); break;
		case Sin: y = sinl(a); break;
		case Tan: y = tanl(a); break;
		case Piecewise: {
			auto &X = o[0]->a, &Y = o[1]->a;
			R v = o[2]->x;
			bool f = false;
			for (size_t k = 0; !f && k + 1 < min(X.size(), Y.size()); k++)
				if ((f = X[k].x <= v && v <= X[k + 1].x)) y = Y[k].x + (Y[k + 1].x - Y[k].x) * (v - X[k].x) / (X[k + 1].x - X[k].x);
			r.u |= !f;
		} break;
		case Count: y = o[0]->a.size(); break;
		case IndexOf: y = -1; for (size_t k = 0; y < 0 && k < o[0]->a.size(); k++) if (o[0]->a[k].x == b) y = k; break;
		case Contains: for (V& w : o[0]->a) y = y || w.x == b; break;
		case Partition: case Disjoint: {
			std::set<R> seen;
			size_t c = 0;
			for (V* v : o) for (V& w : v->a) seen.insert(w.x), c++;
			y = seen.size() == c && (p == Disjoint || c == dom(e.o[0]));
		} break;
		case Call: { // the arguments stay in the call's own value, a buffer that lives as long as the solver
			E& f = ex[e.o[0]];
			r.a.resize(n - 1);
			for (size_t k = 1; k < n; k++) r.a[k - 1] = *o[k];
			r.u |= !f.fp; // a native function loaded from a file has no Java function
			if (f.fp) y = ((double (*)(jlong, jlong))f.fp)(f.fr, (jlong)&r), jcheck();
		} break;
		case Range: r.a.clear(); for (R k = a; k < b; k++) r.a.push_back(V{'i', false, k}); break;
		}
		r.x = y;
		r.u |= isnan(y);
		e.ep = ep;
		return r;
	}
	// Interval of the values an expression can take whatever the decisions, from their bounds.
	pair<R, R> iv(int i) {
		auto f = ivm.find(i);
		if (f != ivm.end()) return f->second;
		E& e = ex[i];
		int p = e.op;
		vector<pair<R, R>> o;
		for (int k : e.o) o.push_back(iv(k));
		size_t n = o.size();
		R I = INFINITY;
		pair<R, R> r = TYPES[p] == 'b' ? make_pair(R(0), R(1)) : make_pair(-I, I), a = n ? o[0] : r, b = n > 1 ? o[1] : r;
		auto tf = [&](bool yes, bool no) { if (yes || no) r = {yes, yes}; };
		switch (p) {
		case Const: r = {e.v.x, e.v.x}; break;
		case Float: case Int: if (n == 2) r = {a.first, b.first}; break;
		case Sum: r = {0, 0}; for (auto& q : o) r = {r.first + q.first, r.second + q.second}; break;
		case Sub: r = {a.first - b.second, a.second - b.first}; break;
		case Prod:
			r = {1, 1};
			for (auto& q : o) {
				R c[] = {r.first * q.first, r.first * q.second, r.second * q.first, r.second * q.second};
				for (R& x : c) if (isnan(x)) x = 0;
				r = {*min_element(c, c + 4), *max_element(c, c + 4)};
			}
			break;
		case Max: r = a; for (auto& q : o) r = {max(r.first, q.first), max(r.second, q.second)}; break;
		case Min: r = a; for (auto& q : o) r = {min(r.first, q.first), min(r.second, q.second)}; break;
		case Dist: a = {a.first - b.second, a.second - b.first}; [[fallthrough]];
		case Abs: r = a.first >= 0 ? a : a.second <= 0 ? make_pair(-a.second, -a.first) : make_pair(R(0), max(-a.first, a.second)); break;
		case If: if (n == 3) r = a.first > 0 ? o[1] : a.second < 1 ? o[2] : make_pair(min(o[1].first, o[2].first), max(o[1].second, o[2].second)); break;
		case Eq: case Neq: {
			bool yes = a.first == a.second && b.first == b.second && a.first == b.first, no = a.second < b.first || b.second < a.first;
			p == Eq ? tf(yes, no) : tf(no, yes);
		} break;
		case Geq: tf(a.first >= b.second, a.second < b.first); break;
		case Gt: tf(a.first > b.second, a.second <= b.first); break;
		case Leq: tf(b.first >= a.second, b.second < a.first); break;
		case Lt: tf(b.first > a.second, b.second <= a.first); break;
		case Not: r = {1 - a.second, 1 - a.first}; break;
		case And: r = {1, 1}; for (auto& q : o) r = {min(r.first, q.first), min(r.second, q.second)}; break;
		case Or: r = {0, 0}; for (auto& q : o) r = {max(r.first, q.first), max(r.second, q.second)}; break;
		}
		if (state) ivm[i] = r;
		return r;
	}
	bool isCon(int i) { return count(cons.begin(), cons.end(), i); }
	bool isObj(int i) { return any_of(objs.begin(), objs.end(), [&](Obj& o) { return o.e == i; }); }
	// A constraint false or undefined, or a decision outside its bounds
	bool viol(int i) {
		E& e = ex[i];
		V& v = ev(i);
		if (e.op == List || e.op == Set) return false;
		if (!dec(e.op)) return isCon(i) && (v.u || !v.x);
		auto b = iv(i);
		return v.u || v.x < b.first || v.x > b.second || (e.op != Float && v.x != floorl(v.x));
	}
	string label(int i) { return ex[i].name.size() ? ex[i].name : ex[i].op == Const ? txt(ex[i].v) : "#" + to_string(i); }
	string text(int i) {
		E& e = ex[i];
		if (e.name.size() || e.op == Const) return label(i);
		string s = string(NAMES[e.op]) + "(";
		for (size_t k = 0; k < e.o.size(); k++) s += (k ? ", " : "") + label(e.o[k]);
		return s + ")";
	}
	string info(int i) {
		V& v = ev(i);
		string s = text(i) + " = " + (v.u ? "undefined" : v.t == 'f' ? "function" : txt(v));
		if (dec(ex[i].op)) s += ", decision";
		if (isCon(i)) s += ", constraint";
		if (isObj(i)) s += ", objective";
		if (viol(i)) s += ", violated";
		return s;
	}
	double secs() { return chrono::duration<double>(chrono::steady_clock::now() - t0).count(); }
	int nviol() {
		int n = 0;
		for (int c : cons) n += ev(c).u || !ev(c).x;
		for (size_t i = 0; i < ex.size(); i++) n += dec(ex[i].op) && viol(i);
		return n;
	}
	R bound(int k) {
		auto b = iv(obj(k).e);
		return objs[k].dir ? b.second : b.first;
	}
	bool never(int c) { return iv(c).second <= 0; } // a constraint false whatever the decisions
	int status() {
		for (int c : cons) if (never(c)) return 0;
		if (nviol()) return 1;
		for (size_t k = 0; k < objs.size(); k++) if (ev(objs[k].e).u || ev(objs[k].e).x != bound(k)) return 2;
		return 3;
	}
	// Violations (and undefined objectives), then each objective turned so that lower is better
	vector<R> score() {
		vector<R> sc{R(nviol())};
		for (Obj& o : objs) {
			V& v = ev(o.e);
			sc[0] += v.u;
			sc.push_back(v.u ? 0 : o.dir ? -v.x : v.x);
		}
		return sc;
	}
	// Feasible, and every objective has reached its threshold, or every objective equals its bound
	bool reached(const vector<R>& sc) {
		bool th = true, bd = true;
		for (size_t k = 0; k < objs.size(); k++) {
			R sg = objs[k].dir ? -1 : 1;
			th &= sc[k + 1] <= sg * objs[k].th;
			bd &= sc[k + 1] == sg * bound(k);
		}
		return !sc[0] && (th || bd);
	}
	void fire(int type) {
		vector<Cb> l = cbs;
		for (Cb& c : l)
			if (c.type == type) {
				state = 2;
				((void (*)(jlong, jint))c.p)(c.r, type);
				state = 1;
				jcheck();
			}
	}
	void display() {
		fire(2);
		if (verb <= 0) return;
		ostringstream l;
		int n = nviol();
		l << "[" << (int)secs() << " sec, " << st[ITERATIONS] << " itr]: " << (n ? to_string(n) + " violations" : "feasible");
		for (size_t k = 0; k < objs.size(); k++) l << ", objective " << k << " = " << txt(ev(objs[k].e));
		printf("%s\n", l.str().c_str());
		fflush(stdout);
		if (log.size()) ofstream(log, ios::app) << l.str() << "\n";
	}
	bool move(int d, mt19937_64& g) { // changes one decision at random
		E& e = ex[d];
		V& v = e.v;
		auto b = iv(d);
		R r = R(g() >> 11) / R(1ull << 53); // in [0, 1)
		v.u = false;
		if (e.op == Bool) v.x = !v.x;
		else if (e.op == Int) v.x = b.first + floorl((b.second - b.first + 1) * r);
		else if (e.op == Float) v.x = b.first + (b.second - b.first) * r;
		else {
			auto& a = v.a;
			jlong n = dom(d);
			if (n <= 0) return false;
			R x = g() % n;
			auto f = find_if(a.begin(), a.end(), [&](V& w) { return w.x == x; });
			size_t k = g() % 3, i = a.empty() ? 0 : g() % a.size();
			if (f == a.end() && (k == 0 || a.empty())) a.insert(a.begin() + g() % (a.size() + 1), V{'i', false, x}); // add
			else if (k == 1) a.erase(a.begin() + i); // remove
			else if (f != a.end()) swap(a[i].x, f->x); // swap two items
			else a[i].x = x; // swap an item for a value not in the collection
		}
		return true;
	}
	void solve() {
		if (state != 3) fail(state ? "The solver is already solving" : "The model is not closed");
		vector<Phase> ph;
		for (Phase& p : phases) if (p.on) ph.push_back(p);
		if (phases.empty()) ph.push_back(Phase());
		vector<int> decs;
		for (size_t i = 0; i < ex.size(); i++) if (dec(ex[i].op)) decs.push_back(i);
		mt19937_64 g(seed);
		fill(st, st + 6, 0);
		stopped = false;
		t0 = chrono::steady_clock::now();
		state = 1;
		try {
			double tick = tbt, disp = tbd;
			vector<R> cur;
			auto call = [&](int type) { // then the score again: a callback may set decisions
				if (type == 2) display();
				else fire(type);
				cur = score();
			};
			call(2);
			bool end = reached(cur);
			for (size_t k = 0; k < ph.size() && !end; k++) {
				Phase& p = ph[k];
				size_t np = optimized(p) + 2; // violations and objectives 0..optimized one
				double start = secs();
				call(0);
				for (jlong pit = 0;; pit++) {
					double t = run = secs();
					if (t >= tick) tick += tbt, call(3);
					if (t >= disp) disp += tbd, call(2);
					if ((end = stopped || st[ITERATIONS] >= iters || (time && t >= time) || reached(cur)) || pit >= p.iters ||
						(p.time && t - start >= p.time))
						break;
					st[ITERATIONS]++;
					int d = decs.size() ? decs[g() % decs.size()] : -1;
					V old = d < 0 ? V() : ex[d].v;
					if (d >= 0 && move(d, g)) {
						st[MOVES]++;
						ep++;
						auto sc = score();
						if (lexicographical_compare(cur.begin(), cur.begin() + np, sc.begin(), sc.begin() + np)) {
							ex[d].v = old;
							ep++;
							st[sc[0] > cur[0] ? INFEASIBLE : REJECTED]++;
						} else {
							st[ACCEPTED]++;
							st[IMPROVING] += lexicographical_compare(sc.begin(), sc.begin() + np, cur.begin(), cur.begin() + np);
							cur = sc;
						}
					}
					if (ibt > 0 && st[ITERATIONS] % ibt == 0) call(4);
				}
				fire(1);
			}
			run = secs();
			display();
		} catch (Fail&) {
			state = 3;
			throw;
		}
		state = 3;
	}
	double pct(int k) { return st[MOVES] ? 100.0 * st[k] / st[MOVES] : 0; }
	string stats(const char* sep) {
		ostringstream s;
		s << "running time " << (int)run << " s" << sep << st[ITERATIONS] << " iterations" << sep << st[MOVES] << " moves";
		const char* n[] = {"accepted", "improving", "rejected", "infeasible"};
		for (int k = 0; k < 4; k++) s << sep << st[k + 2] << " " << n[k] << " moves (" << num(pct(k + 2)) << "%)";
		return s.str();
	}
	string summary() {
		return string("IxteDex: ") + STATES[state] + ", " + to_string(ex.size()) + " expressions, " + to_string(cons.size()) +
			" constraints, " + to_string(objs.size()) + " objectives, " + to_string(phases.size()) + " phases";
	}
	string info() {
		string s = summary();
		if (!state) return s;
		s += string("\nsolution: ") + STATUS[status()];
		for (size_t k = 0; k < objs.size(); k++) s += ", objective " + to_string(k) + " = " + txt(ev(objs[k].e)) + " (bound " + num(bound(k)) + ")";
		return s + "\nstatistics: " + stats(", ");
	}
	int optimized(const Phase& p) { return p.obj < 0 ? (int)objs.size() - 1 : p.obj; }
	Phase& phase(int k) {
		if (k < 0 || k >= (int)phases.size()) fail("There is no phase " + to_string(k));
		return phases[k];
	}
	Obj& obj(int k) {
		if (k < 0 || k >= (int)objs.size()) fail("There is no objective " + to_string(k));
		return objs[k];
	}
	string params() {
		ostringstream s;
		s << "seed = " << seed << ", threads = " << threads << ", time limit = " << time << ", iteration limit = " << iters
		  << ", annealing level = " << anneal << ", verbosity = " << verb << ", time between displays = " << tbd
		  << ", time between ticks = " << tbt << ", iterations between ticks = " << ibt << ", log file = " << quoted(log);
		for (size_t k = 0; k < objs.size(); k++) s << ", objective threshold " << k << " = " << num(objs[k].th);
		for (auto& p : adv) s << ", " << p.first << " = " << p.second;
		return s.str();
	}
};
static S& sv(jlong s) { return *(S*)s; }

// Environment files: plain text, every field in turn, numbers in full, strings quoted, lists led by their size.
struct IO {
	ostream* o;
	istream* i;
	template <class T> IO& operator&(T& v) {
		if constexpr (is_arithmetic_v<T>) {
			string w;
			char* e = 0;
			if (o) *o << +v << ' ';
			else if (*i >> w) v = strtold(w.c_str(), &e);
			if (e && *e) i->setstate(ios::failbit);
		} else if constexpr (is_same_v<T, string>) {
			if (o) *o << quoted(v) << ' ';
			else *i >> quoted(v);
		} else if constexpr (requires { v.second; }) {
			*this & v.first & v.second;
		} else if constexpr (requires { v.begin(); }) {
			size_t n = v.size();
			*this & n;
			if (i) v.clear();
			if (o) *o << '\n';
			for (size_t k = 0; k < n && (o || *i); k++) {
				if (i) v.push_back({});
				*this & v[k];
			}
		} else v.io(*this);
		return *this;
	}
};

// A JNI entry point of ixtedex.IxteDexJNI (underscores in names are written _1): its body runs
// under the function's name, and a refusal leaves the LSException pending and returns at once.
struct In { const char* o; In(const char* n) : o(cur) { cur = n; } ~In() { cur = o; } };
#define P(...) __VA_OPT__(, ) __VA_ARGS__
#define F(T, n, p, ...) extern "C" JNIEXPORT T JNICALL Java_ixtedex_IxteDexJNI_##n(JNIEnv* env, jclass P p) \
	{ In in(#n); try __VA_ARGS__ catch (Fail&) {} return T(); }

F(jint, get_1major_1version_1number, (), { return 1; })
F(jint, get_1minor_1version_1number, (), { return 0; })
F(jlong, get_1java_1exception_1hook_1ptr, (), { return (jlong)&exHook; })
F(jlong, create_1java_1exception_1hook, (), { return hook(env, env->FindClass("ixtedex/IxteDex"), 0); })
F(void, set_1exception_1callback, (jlong p, jlong r), { exPtr = p; exRef = r; })
F(jlong, get_1java_1callback_1hook_1ptr, (), { return (jlong)&cbHook; })
F(jlong, create_1java_1callback_1hook, (jobject ls, jobject c), { return hook(env, ls, c); })
F(jlong, get_1java_1native_1function_1hook_1ptr, (), { return (jlong)&nfHook; })
F(jlong, create_1java_1native_1function_1hook, (jobject ls, jobject f), { return hook(env, ls, f); })
F(void, delete_1java_1hook, (jlong r), {
	Hook* h = (Hook*)r;
	env->DeleteGlobalRef(h->a);
	env->DeleteGlobalRef(h->b);
	delete h;
})
F(jlong, create_1solver, (), { return (jlong) new S(); })
F(void, delete_1solver, (jlong s), { delete &sv(s); })
F(jint, get_1state, (jlong s), { return sv(s).state; })
F(void, check_1not_1running, (jlong s), { sv(s).notRunning(); })
F(void, check_1paused_1or_1stopped, (jlong s), { sv(s).pausedOrStopped(); })

#define PARAM(n, f, T) F(void, set_1##n, (jlong s, T v), { sv(s).f = v; }) F(T, get_1##n, (jlong s), { return sv(s).f; })
PARAM(seed, seed, jint)
PARAM(nb_1threads, threads, jint)
PARAM(time_1limit, time, jint)
PARAM(iteration_1limit, iters, jlong)
PARAM(annealing_1level, anneal, jint)
PARAM(verbosity, verb, jint)
PARAM(time_1between_1displays, tbd, jint)
PARAM(time_1between_1ticks, tbt, jint)
PARAM(iteration_1between_1ticks, ibt, jlong)
F(void, set_1log_1file, (jlong s, jobject v), { sv(s).log = str(v); })
F(void, get_1log_1file, (jlong s, jobject b), { put(b, sv(s).log); })
F(void, set_1int_1objective_1threshold, (jlong s, jint k, jlong v), { sv(s).obj(k).th = v; })
F(void, set_1double_1objective_1threshold, (jlong s, jint k, jdouble v), { sv(s).obj(k).th = v; })
F(jlong, get_1int_1objective_1threshold, (jlong s, jint k), { return L(sv(s).obj(k).th); })
F(jdouble, get_1double_1objective_1threshold, (jlong s, jint k), { return sv(s).obj(k).th; })
F(void, set_1advanced_1param, (jlong s, jobject n, jint v), { sv(s).set(str(n), to_string(v)); })
F(jint, get_1advanced_1param, (jlong s, jobject n, jint d), { return atoi(sv(s).get(str(n), to_string(d)).c_str()); })
F(void, set_1advanced_1double_1param, (jlong s, jobject n, jdouble v), { sv(s).set(str(n), num(v)); })
F(jdouble, get_1advanced_1double_1param, (jlong s, jobject n, jdouble d), { return atof(sv(s).get(str(n), num(d)).c_str()); })
F(void, set_1advanced_1str_1param, (jlong s, jobject n, jobject v), { sv(s).set(str(n), str(v)); })
F(void, get_1advanced_1str_1param, (jlong s, jobject n, jobject d, jobject b), { put(b, sv(s).get(str(n), str(d))); })
F(void, param_1to_1string, (jlong s, jobject b), { put(b, sv(s).params()); })

F(jint, create_1expression, (jlong s, jint op), { return sv(s).add(op); })
F(jint, create_1int_1constant, (jlong s, jlong v), { return sv(s).add(Const, v, 'i'); })
F(jint, create_1double_1constant, (jlong s, jdouble v), { return sv(s).add(Const, v, 'd'); })
F(void, add_1constraint, (jlong s, jint e), {
	S& m = sv(s);
	if (m.type(e) != 'b') fail("Constraint " + m.label(e) + " is not a boolean expression");
	m.modeling();
	m.cons.push_back(e);
})
F(void, add_1objective, (jlong s, jint e, jint d), {
	S& m = sv(s);
	if (!strchr("bid", m.type(e))) fail("Objective " + m.label(e) + " is not a number");
	m.modeling();
	m.objs.push_back({e, d, d ? INFINITY : -INFINITY});
})
F(jint, create_1native_1function, (jlong s, jlong p, jlong r), {
	S& m = sv(s);
	int i = m.add(NativeFunction);
	m.ex[i].fp = p;
	m.ex[i].fr = r;
	return i;
})
F(void, close_1model, (jlong s), { sv(s).close(); })

F(void, expr_1check_1index, (jlong s, jint e), { sv(s).at(e); })
F(jint, expr_1get_1operator, (jlong s, jint e), { return sv(s).at(e).op; })
F(jboolean, expr_1is_1constant, (jlong s, jint e), { return sv(s).at(e).op == Const; })
F(jboolean, expr_1is_1decision, (jlong s, jint e), { return dec(sv(s).at(e).op); })
F(jboolean, expr_1is_1constraint, (jlong s, jint e), { return sv(s).at(e), sv(s).isCon(e); })
F(jboolean, expr_1is_1objective, (jlong s, jint e), { return sv(s).at(e), sv(s).isObj(e); })
F(jboolean, expr_1is_1double, (jlong s, jint e), { return sv(s).type(e) == 'd'; })
F(jboolean, expr_1is_1int, (jlong s, jint e), { return strchr("bi", sv(s).type(e)) != 0; })
F(jboolean, expr_1is_1bool, (jlong s, jint e), { return sv(s).type(e) == 'b'; })
F(jboolean, expr_1is_1array, (jlong s, jint e), { return sv(s).type(e) == 'a'; })
F(jboolean, expr_1is_1collection, (jlong s, jint e), { return sv(s).type(e) == 'c'; })
F(jboolean, expr_1is_1function, (jlong s, jint e), { return sv(s).type(e) == 'f'; })
F(void, expr_1add_1operand, (jlong s, jint e, jint o), {
	S& m = sv(s);
	m.at(o);
	m.at(e).o.push_back((m.modeling(), o));
})
F(jint, expr_1get_1operand, (jlong s, jint e, jint k), {
	E& x = sv(s).at(e);
	if (k < 0 || k >= (jint)x.o.size()) fail("There is no operand " + to_string(k));
	return x.o[k];
})
F(void, expr_1set_1operand, (jlong s, jint e, jint k, jint o), {
	S& m = sv(s);
	m.at(o);
	E& x = m.at(e);
	if (k < 0 || k >= (jint)x.o.size()) fail("There is no operand " + to_string(k));
	m.modeling();
	x.o[k] = o;
})
F(jint, expr_1nb_1operands, (jlong s, jint e), { return sv(s).at(e).o.size(); })
F(void, expr_1set_1int_1value, (jlong s, jint e, jlong v), { sv(s).setv(e, v, false); })
F(void, expr_1set_1double_1value, (jlong s, jint e, jdouble v), { sv(s).setv(e, v, true); })
F(jlong, expr_1get_1int_1value, (jlong s, jint e), {
	S& m = sv(s);
	if (!strchr("bi", m.type(e))) fail("Expression " + m.label(e) + " has no integer value");
	return L(m.ev(e).x);
})
F(jdouble, expr_1get_1double_1value, (jlong s, jint e), {
	S& m = sv(s);
	if (m.type(e) != 'd') fail("Expression " + m.label(e) + " has no real value");
	return m.ev(e).u ? NAN : (double)m.ev(e).x;
})
F(void, expr_1check_1is_1collection, (jlong s, jint e), { if (sv(s).type(e) != 'c') fail("Expression " + sv(s).label(e) + " is not a collection"); })
F(void, expr_1check_1is_1array, (jlong s, jint e), { if (sv(s).type(e) != 'a') fail("Expression " + sv(s).label(e) + " is not an array"); })
F(jlong, expr_1get_1buffer_1value, (jlong s, jint e), { return (jlong)&sv(s).ev((sv(s).at(e), e)); })
F(void, expr_1collection_1add, (jlong s, jint e, jlong v), {
	S& m = sv(s);
	auto& a = m.coll(e).v.a;
	if (v < 0 || v >= m.dom(e) || any_of(a.begin(), a.end(), [&](V& w) { return w.x == v; }))
		fail("Value " + to_string(v) + " cannot be added to " + m.label(e));
	a.push_back(V{'i', false, (R)v});
})
F(void, expr_1collection_1clear, (jlong s, jint e), { sv(s).coll(e).v.a.clear(); })
F(jboolean, expr_1is_1violated, (jlong s, jint e), { return sv(s).at(e), sv(s).viol(e); })
F(jboolean, expr_1is_1undefined, (jlong s, jint e), { return sv(s).at(e), sv(s).ev(e).u; })
F(void, expr_1set_1name, (jlong s, jint e, jobject n), { sv(s).at(e).name = str(n); })
F(jboolean, expr_1is_1named, (jlong s, jint e), { return sv(s).at(e).name.size(); })
F(void, expr_1get_1name, (jlong s, jint e, jobject b), { put(b, sv(s).at(e).name); })
F(void, expr_1to_1string, (jlong s, jint e, jobject b), { put(b, (sv(s).at(e), sv(s).text(e))); })
F(void, expr_1info, (jlong s, jint e, jobject b), { put(b, (sv(s).at(e), sv(s).info(e))); })

// Buffers are values: an array's or collection's items, or the arguments of a native function call.
static V& el(jlong b, jint k, const char* t = 0) {
	V& v = *(V*)b;
	if (k < 0 || k >= (jint)v.a.size()) fail("There is no item " + to_string(k));
	if (t && !strchr(t, v.a[k].t)) fail("Item " + to_string(k) + " is not of the type asked");
	return v.a[k];
}
F(jint, buffer_1count, (jlong b), { return ((V*)b)->a.size(); })
F(jboolean, buffer_1is_1bool, (jlong b, jint k), { return el(b, k).t == 'b'; })
F(jboolean, buffer_1is_1int, (jlong b, jint k), { return strchr("bi", el(b, k).t) != 0; })
F(jboolean, buffer_1is_1double, (jlong b, jint k), { return el(b, k).t == 'd'; })
F(jboolean, buffer_1is_1array, (jlong b, jint k), { return el(b, k).t == 'a'; })
F(jboolean, buffer_1is_1collection, (jlong b, jint k), { return el(b, k).t == 'c'; })
F(void, buffer_1check_1is_1array, (jlong b, jint k), { el(b, k, "a"); })
F(void, buffer_1check_1is_1collection, (jlong b, jint k), { el(b, k, "c"); })
F(jlong, buffer_1get_1int_1value, (jlong b, jint k), { return L(el(b, k, "bi").x); })
F(jdouble, buffer_1get_1double_1value, (jlong b, jint k), { return el(b, k, "d").x; })
F(jlong, buffer_1get_1buffer_1value, (jlong b, jint k), { return (jlong)&el(b, k, "ac"); })
F(jboolean, buffer_1contains_1int_1value, (jlong b, jlong v), { auto& a = ((V*)b)->a; return any_of(a.begin(), a.end(), [&](V& w) { return w.x == v; }); })
F(void, buffer_1to_1string, (jlong b, jobject sb), { put(sb, txt(*(V*)b)); })
F(void, buffer_1copy_1int_1values, (jlong b, jlongArray d), {
	for (jint k = 0; k < min(env->GetArrayLength(d), (jint)((V*)b)->a.size()); k++) {
		jlong x = L(el(b, k, "bi").x);
		env->SetLongArrayRegion(d, k, 1, &x);
	}
})
F(void, buffer_1copy_1double_1values, (jlong b, jdoubleArray d), {
	for (jint k = 0; k < min(env->GetArrayLength(d), (jint)((V*)b)->a.size()); k++) {
		jdouble x = el(b, k, "bid").x;
		env->SetDoubleArrayRegion(d, k, 1, &x);
	}
})

F(void, solve, (jlong s), { sv(s).solve(); })
F(void, stop, (jlong s), { sv(s).stopped = true; })
F(void, add_1callback, (jlong s, jint t, jlong p, jlong r), { sv(s).cbs.push_back({t, p, r}); })
F(void, remove_1callback_12, (jlong s, jint t, jlong p, jlong r), {
	auto& c = sv(s).cbs;
	c.erase(remove_if(c.begin(), c.end(), [&](Cb& x) { return x.type == t && x.p == p && x.r == r; }), c.end());
})
F(void, solver_1to_1string, (jlong s, jobject b), { put(b, sv(s).summary()); })
F(void, solver_1info, (jlong s, jobject b), { put(b, sv(s).info()); })
F(jint, add_1phase, (jlong s), {
	S& m = sv(s);
	m.pausedOrStopped();
	m.phases.push_back(Phase());
	return m.phases.size() - 1;
})
F(jint, nb_1phases, (jlong s), { return sv(s).phases.size(); })
F(void, phase_1check_1index, (jlong s, jint k), { sv(s).phase(k); })
F(void, phase_1set_1time_1limit, (jlong s, jint k, jint v), { sv(s).phase(k).time = v; })
F(jint, phase_1get_1time_1limit, (jlong s, jint k), { return sv(s).phase(k).time; })
F(void, phase_1set_1iteration_1limit, (jlong s, jint k, jlong v), { sv(s).phase(k).iters = v; })
F(jlong, phase_1get_1iteration_1limit, (jlong s, jint k), { return sv(s).phase(k).iters; })
F(void, phase_1set_1optimized_1objective, (jlong s, jint k, jint v), { sv(s).phase(k).obj = (sv(s).obj(v), v); })
F(jint, phase_1get_1optimized_1objective, (jlong s, jint k), { return sv(s).optimized(sv(s).phase(k)); })
F(void, phase_1set_1enabled, (jlong s, jint k, jboolean v), { sv(s).phase(k).on = v; })
F(jboolean, phase_1is_1enabled, (jlong s, jint k), { return sv(s).phase(k).on; })
F(void, phase_1to_1string, (jlong s, jint k, jobject b), {
	S& m = sv(s);
	Phase& p = m.phase(k);
	put(b, "phase " + to_string(k) + ": time limit " + to_string(p.time) + ", iteration limit " + to_string(p.iters) +
		", optimized objective " + to_string(m.optimized(p)) + (p.on ? ", enabled" : ", disabled"));
})

F(jint, get_1solution_1status, (jlong s), { return sv(s).status(); })
F(jlong, solution_1get_1int_1objective_1bound, (jlong s, jint k), {
	S& m = sv(s);
	if (m.ty(m.obj(k).e) == 'd') fail("Objective " + to_string(k) + " is not an integer");
	return L(m.bound(k));
})
F(jdouble, solution_1get_1double_1objective_1bound, (jlong s, jint k), {
	S& m = sv(s);
	if (m.ty(m.obj(k).e) != 'd') fail("Objective " + to_string(k) + " is not real");
	return m.bound(k);
})
F(void, clear_1solution, (jlong s), { sv(s).reset(true); })
F(jint, stats_1get_1running_1time, (jlong s), { return sv(s).run; })
F(jlong, stats_1get_1nb_1iterations, (jlong s), { return sv(s).st[ITERATIONS]; })
F(jlong, stats_1get_1nb_1moves, (jlong s), { return sv(s).st[MOVES]; })
#define STAT(n, k) F(jlong, stats_1get_1nb_1##n##_1moves, (jlong s), { return sv(s).st[k]; }) \
	F(jdouble, stats_1get_1percent_1##n##_1moves, (jlong s), { return sv(s).pct(k); })
STAT(accepted, ACCEPTED)
STAT(improving, IMPROVING)
STAT(rejected, REJECTED)
STAT(infeasible, INFEASIBLE)
F(void, stats_1to_1string, (jlong s, jobject b), { put(b, sv(s).stats(", ")); })
F(void, stats_1info, (jlong s, jobject b), { put(b, sv(s).stats("\n")); })

F(void, compute_1inconsistency, (jlong s), {
	S& m = sv(s);
	if (!m.state) fail("The model is not closed");
	m.causes.clear();
	for (int c : m.cons) if (m.never(c)) m.causes.push_back(c);
})
F(jint, inconsistency_1nb_1causes, (jlong s), { return sv(s).causes.size(); })
F(jint, inconsistency_1get_1cause, (jlong s, jint k), {
	auto& c = sv(s).causes;
	if (k < 0 || k >= (jint)c.size()) fail("There is no cause " + to_string(k));
	return c[k];
})
F(void, inconsistency_1to_1string, (jlong s, jobject b), {
	S& m = sv(s);
	string t = to_string(m.causes.size()) + " causes";
	for (size_t k = 0; k < m.causes.size(); k++) t += (k ? ", " : ": ") + m.text(m.causes[k]);
	put(b, t);
})
F(void, save_1environment, (jlong s, jobject p), {
	string path = str(p);
	ofstream o(path);
	IO f{&o, 0};
	o << "ixtedex-environment\n" << setprecision(21);
	sv(s).io(f);
	if (!o.flush()) fail("Cannot write the environment to " + path, 1);
})
F(void, load_1environment, (jlong s, jobject p), {
	S& m = sv(s);
	if (m.state == 1 || m.state == 2) fail("The solver is solving");
	string path = str(p), h;
	ifstream i(path);
	IO f{0, &i};
	S t;
	if (i >> h && h == "ixtedex-environment") t.io(f);
	if (!i || !t.valid()) fail("Cannot read an environment from " + path, 1);
	t.state = t.state ? 3 : 0;
	t.cbs = m.cbs;
	t.old = move(m.old);
	t.old.push_back(move(m.ex));
	m = move(t);
})
